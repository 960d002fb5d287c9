// Stand-in for the platform's kd.bos API: changes the managing org of base data (the platform's base-data control;
// the stand-in records the call, answers success when the data exists and moves its createorg to the target org).
package kd.bos.bd.service;

import java.util.Set;

import devkit.Engine;
import devkit.Outside;
import devkit.Store;
import kd.bos.entity.basedata.BaseDataResponse;

public class ChangeManageRightService {
    public BaseDataResponse changeManageRight(String entityNumber, long originOrgId, String appId, Set<Long> dataIds,
                                              long targetOrgId, boolean removeAssign) {
        Outside.record("platform", "changeManageRight", entityNumber, originOrgId, appId, dataIds, targetOrgId, removeAssign);
        for (Long id : dataIds) {
            if (Store.load(entityNumber, id) == null) {
                return new BaseDataResponse(false, "数据不存在：" + id);
            }
        }
        Engine.change(entityNumber, dataIds, "createorg", targetOrgId);
        return new BaseDataResponse(true, null);
    }
}
