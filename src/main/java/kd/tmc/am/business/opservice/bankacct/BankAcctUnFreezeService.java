/*
 * Unfreezes bank accounts: it adds acctstatus to the selected fields, sets every passed account to
 * the normal status and saves them all in one call.
 */
package kd.tmc.am.business.opservice.bankacct;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;

/**
 * description:取消冻结
 */
public class BankAcctUnFreezeService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("acctstatus");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // No prior status is checked, so any account passed in, frozen or not, ends up normal.
        Arrays.stream(dataEntities).forEach(v -> v.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue()));
        SaveServiceHelper.save(dataEntities);
    }

}
