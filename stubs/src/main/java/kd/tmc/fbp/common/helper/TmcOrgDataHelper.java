// Stand-in for the treasury framework (kd.tmc.fbp): the orgs the current user is authorised for (from the data file;
// all orgs in the store when the data file names none).
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import devkit.Store;

public class TmcOrgDataHelper {
    private static List<Long> authorizedOrgIds;

    /**
     * This stub ignores all four arguments, while the framework filters orgs by user permission.
     */
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entityNumber, String permItemId) {
        return authorizedOrgIds != null ? authorizedOrgIds : new ArrayList<>(Store.table("bos_org").keySet());
    }

    public static void setAuthorizedOrgIds(List<Long> orgIds) {
        authorizedOrgIds = orgIds;
    }
}
