// Stand-in for the platform's kd.bos API: string helpers.
package kd.bos.util;

public class StringUtils {
    public static boolean isNull(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
