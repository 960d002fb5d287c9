// Stand-in for the platform's kd.bos API: changes the managing org of base data (createorg/org) and records the call.
package kd.bos.bd.service;

import java.util.Set;

import devkit.Outside;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class ChangeManageRightService {
    public BaseDataResponse changeManageRight(String entityNumber, long originOrgId, String appId, Set<Long> dataIds,
                                              long targetOrgId, boolean removeAssign) {
        Outside.record("platform", "changeManageRight", entityNumber, originOrgId, appId, dataIds, targetOrgId, removeAssign);
        for (Long id : dataIds) {
            DynamicObject data = devkit.Store.load(entityNumber, id);
            if (data == null) {
                return new BaseDataResponse(false, "数据不存在：" + id);
            }
            BaseDataServiceHelper.moveManageOrg(data, targetOrgId);
        }
        return new BaseDataResponse(true, null);
    }
}
