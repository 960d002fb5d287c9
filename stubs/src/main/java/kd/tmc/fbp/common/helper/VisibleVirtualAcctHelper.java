// Stand-in for the treasury framework (kd.tmc.fbp): whether a bank category is a virtual bank (its isvirtual flag).
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class VisibleVirtualAcctHelper {
    public static Boolean checkVirtualAcct(Long bankCateId) {
        DynamicObject bankCate = BusinessDataServiceHelper.loadSingle(bankCateId, "bd_bankcgsetting");
        return bankCate != null && bankCate.getBoolean("isvirtual");
    }
}
