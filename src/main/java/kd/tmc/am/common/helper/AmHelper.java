/*
 * Thin wrapper that forwards any object to EmptyUtil.isNoEmpty.
 */
package kd.tmc.am.common.helper;

import kd.tmc.fbp.common.util.EmptyUtil;

public class AmHelper {
    public static boolean isNotEmpty(Object obj) {
        return EmptyUtil.isNoEmpty(obj);
    }
}
