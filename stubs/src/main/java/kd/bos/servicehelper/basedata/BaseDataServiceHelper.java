// Stand-in for the platform's kd.bos API: base-data management permission change (createorg/org of the records).
package kd.bos.servicehelper.basedata;

import java.util.List;

import devkit.Outside;
import devkit.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class BaseDataServiceHelper {
    public static void managePermChange(String entity, List<Long> dataIds, Long newOrgId) {
        Outside.record("platform", "managePermChange", entity, dataIds, newOrgId);
        for (Long id : dataIds) {
            DynamicObject data = Store.load(entity, id);
            if (data != null) {
                moveManageOrg(data, newOrgId);
            }
        }
    }

    public static void moveManageOrg(DynamicObject data, long orgId) {
        data.set("createorg", orgId);
        data.set("org", orgId);
        Store.save(data);
    }
}
