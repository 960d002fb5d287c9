// Stand-in for the platform's kd.bos API: assigns base data to other orgs (the stand-in records the call).
package kd.bos.bd.service;

import java.util.Set;

import devkit.Outside;
import kd.bos.entity.basedata.BaseDataResponse;

public class AssignService {
    private final String entityNumber;

    public AssignService(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public BaseDataResponse assign(long fromOrgId, String appId, Set<Long> dataIds, Set<Long> targetOrgIds, boolean flag) {
        Outside.record("platform", "assign", entityNumber, fromOrgId, appId, dataIds, targetOrgIds, flag);
        // Always success here; the platform reports failure in the response.
        return new BaseDataResponse(true, null);
    }
}
