// Stand-in for the treasury framework (kd.tmc.fbp): adds a business rule to a bill's operations, keeping those it has.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.TreeSet;

import devkit.Outside;

public class TmcOpBizRuleSetServiceHelper {
    public static void addOpBizRuleSet(String entityNumber, String ruleKey, List<String> opKeys) {
        Outside.ruleSets().computeIfAbsent(entityNumber + "/" + ruleKey, k -> new TreeSet<>()).addAll(opKeys);
    }
}
