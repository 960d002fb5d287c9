// Stand-in for the treasury framework (kd.tmc.fbp): next bill number per entity.
package kd.tmc.fbp.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleHelper {
    private static final Map<String, Integer> NEXT = new HashMap<>();

    /**
     * This stub ignores bill, orgId and ruleId; the framework numbers bills by their coding rule.
     */
    public static synchronized String generateNumber(String entityNumber, DynamicObject bill, String orgId, String ruleId) {
        int next = NEXT.merge(entityNumber, 1, Integer::sum);
        return entityNumber.toUpperCase() + "-" + String.format("%05d", next);
    }
}
