// Platform stand-in runtime: records the calls made to other apps and outside services, and keeps registered rule sets.
package devkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Keeps calls and rule sets in static lists shared by every caller until clear; record flattens
 * its arguments through describe, which prints records as entity#id.
 */
public class Outside {
    private static final List<String> CALLS = new ArrayList<>();
    private static final Map<String, Set<String>> RULE_SETS = new TreeMap<>();

    public static void record(String target, String call, Object... args) {
        CALLS.add(target + " " + call + describe(args));
    }

    public static List<String> calls() {
        return CALLS;
    }

    public static Map<String, Set<String>> ruleSets() {
        return RULE_SETS;
    }

    public static void clear() {
        CALLS.clear();
        RULE_SETS.clear();
    }

    public static String describe(Object v) {
        if (v instanceof Object[]) {
            List<String> parts = new ArrayList<>();
            for (Object o : (Object[]) v) {
                parts.add(describe(o));
            }
            return parts.toString();
        }
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            return o.getDataEntityType().getName() + "#" + o.getPkValue();
        }
        if (v instanceof List) {
            return describe(((List<?>) v).toArray());
        }
        return v instanceof byte[] ? Arrays.toString((byte[]) v) : String.valueOf(v);
    }
}
