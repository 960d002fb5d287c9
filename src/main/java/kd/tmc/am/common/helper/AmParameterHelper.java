/*
 * Reads account-management app parameters for one organization through TmcParameterHelper, as a
 * boolean or as text.
 */
package kd.tmc.am.common.helper;

import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;

/**
 * 账户管理应用参数（按组织）。
 */
public class AmParameterHelper {

    public static boolean getAppBoolParameter(long orgId, String key) {
        Object value = TmcParameterHelper.getAppParameter(TmcAppEnum.AM.getId(), orgId, key);
        // Only the text 1 or true, in any case, counts as on; null, 0, false or anything else is
        // off. For example, AM001 stored as '1' enables the flag.
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public static String getAppStringParameter(long orgId, String key) {
        Object value = TmcParameterHelper.getAppParameter(TmcAppEnum.AM.getId(), orgId, key);
        return value == null ? null : value.toString();
    }
}
