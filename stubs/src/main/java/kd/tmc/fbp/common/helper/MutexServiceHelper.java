// Stand-in for the treasury framework (kd.tmc.fbp): in-memory locks per bill and operation.
package kd.tmc.fbp.common.helper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MutexServiceHelper {
    private static final Set<String> LOCKS = new HashSet<>();

    public static synchronized Map<String, Boolean> batchRequest(List<String> ids, String entityNumber, String opKey) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (String id : ids) {
            result.put(id, LOCKS.add(entityNumber + "/" + opKey + "/" + id));
        }
        return result;
    }

    public static synchronized Map<String, Boolean> batchRelease(List<String> ids, String entityNumber, String opKey) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (String id : ids) {
            result.put(id, LOCKS.remove(entityNumber + "/" + opKey + "/" + id));
        }
        return result;
    }
}
