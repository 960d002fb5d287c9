// Stand-in for the platform's kd.bos API: business rules registered on a bill's operations (kept by the stand-in).
package kd.bos.servicehelper;

import java.util.List;

import devkit.Outside;

public class OpBizRuleSetServiceHelper {
    public static void deleteOpBizRuleSet(String entityNumber, String ruleKey) {
        Outside.ruleSets().remove(entityNumber + "/" + ruleKey);
    }

    public static void saveOpBizRuleSet(String entityNumber, String ruleKey, List<String> opKeys) {
        Outside.ruleSets().put(entityNumber + "/" + ruleKey, new java.util.TreeSet<>(opKeys));
    }
}
