// Stand-in for the platform's kd.bos API: string helper.
package kd.bos.message.service.pa.util;

public class StringUtil {
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
