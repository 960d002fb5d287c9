// Stand-in for the treasury framework (kd.tmc.fbp): small conversions.
package kd.tmc.fbp.common.helper;

import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

public class TmcBusinessBaseHelper {
    public static String toBase64String(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String idListToString(List<Long> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
