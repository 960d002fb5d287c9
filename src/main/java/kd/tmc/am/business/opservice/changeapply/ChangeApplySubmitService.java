/*
 * On submit, sets every account listed on each request to the changing status and saves each
 * account on its own. afterProcess then hands the requests to AccountBankHelper, which marks the
 * linked inner accounts as changing.
 */
package kd.tmc.am.business.opservice.changeapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.common.enums.InnerAcctStatusEnum;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * <p>银行账户变更申请提交操作业务实现
 **/
public class ChangeApplySubmitService extends AbstractTmcBizOppService {
    /**
     * Only the fields added below are returned; the parent's list is not merged in.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList<>();
        selector.add("e_accountbank");
        selector.add("applydate");
        selector.add("applyuser");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
            for (DynamicObject accountEntryEntity : accountEntryEntities) {
                DynamicObject bankAcct = accountEntryEntity.getDynamicObject("e_accountbank");
                // The account is reloaded with only acctstatus selected, and that status is the
                // one field set before the save.
                bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(),"am_accountbank","acctstatus");
                bankAcct.set("acctstatus", BankAcctStatusEnum.CHANGING.getValue());
                // Each account is saved inside the loop, so a batch naming n accounts makes n
                // separate saves.
                SaveServiceHelper.save(new DynamicObject[]{bankAcct});
            }
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        // The parent's afterProcess runs first, and the inner account status update follows it.
        super.afterProcess(dataEntities);
        AccountBankHelper.updateInnerAcctStatus(dataEntities, InnerAcctStatusEnum.CHANGING.getValue());
    }
}
