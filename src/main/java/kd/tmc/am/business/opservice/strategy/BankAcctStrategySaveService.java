/*
 * On save, marks bank account strategy records as audited by overwriting their status field.
 */
package kd.tmc.am.business.opservice.strategy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class BankAcctStrategySaveService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dynamicObjects) throws KDException {
        for (DynamicObject dataEntity : dynamicObjects) {
            // Entities whose status is null are left unchanged; any non-null status, whatever its
            // value, becomes the audit value.
            if (dataEntity.get("status") != null) {
                dataEntity.set("status", BillStatusEnum.AUDIT.getValue());
            }
        }
    }
}
