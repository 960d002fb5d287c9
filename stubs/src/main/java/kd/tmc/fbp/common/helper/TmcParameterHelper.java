// Stand-in for the treasury framework (kd.tmc.fbp): app parameters per org, as given in the data file.
package kd.tmc.fbp.common.helper;

import java.util.HashMap;
import java.util.Map;

public class TmcParameterHelper {
    private static final Map<String, Object> PARAMETERS = new HashMap<>();

    public static Object getAppParameter(String appId, long orgId, String key) {
        return PARAMETERS.get(appId + "/" + orgId + "/" + key);
    }

    public static void setAppParameter(String appId, long orgId, String key, Object value) {
        PARAMETERS.put(appId + "/" + orgId + "/" + key, value);
    }

    public static void clear() {
        PARAMETERS.clear();
    }
}
