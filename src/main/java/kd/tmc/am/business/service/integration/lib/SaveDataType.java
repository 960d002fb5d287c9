/*
 * Save outcomes; toMap returns a one-entry map from the constant's name, such as UPDATE, to the
 * given id.
 */
package kd.tmc.am.business.service.integration.lib;

import java.util.HashMap;
import java.util.Map;

public enum SaveDataType {
    SAVE, INSERT, UPDATE, DELETE, NOP, FAILED, UNKNOWN;

    public Map<String, Object> toMap(Object id) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put(this.toString(), id);
        return resultMap;
    }
}
