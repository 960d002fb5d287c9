/*
 * Applies the shared close-account check when a close-account application is submitted. The linked
 * account is handed to BankAcctManageHelp.bankAcctCloseCheck, and each returned message becomes a
 * separate error on that bill.
 */
package kd.tmc.am.business.validate.closeacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.BankAcctManageHelp;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 申请关户单提交校验
 */
public class BankAcctCloseSubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Only accountbank is requested, because the check receives the account object itself.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> fields = new ArrayList<>();
        fields.add("accountbank");
        return fields;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject obj = data.getDataEntity();

            DynamicObject bankAcct=obj.getDynamicObject("accountbank");
            // With no account there is nothing to check; a null or empty message list likewise
            // adds no error.
            if(bankAcct!=null){
                List<String> errorMsgList = BankAcctManageHelp.bankAcctCloseCheck(bankAcct);
                if(errorMsgList!=null&&errorMsgList.size()>0){
                    for (String errorMsg : errorMsgList) {
                        this.addErrorMessage(data,errorMsg);
                    }
                }
            }
        }
    }
}
