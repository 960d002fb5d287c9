// Stand-in for the platform's kd.bos API: string helpers.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static String substring(String s, int start, int end) {
        if (s == null) {
            return null;
        }
        end = Math.min(end, s.length());
        return start >= end ? "" : s.substring(start, end);
    }
}
