/*
 * Validates direct closing of bank accounts, where each data entity is the account itself. Unless
 * the isneedvalidate variable is non-blank, every account goes through two checks. Clearing-house
 * and finance-company accounts get the delete-account error. The shared
 * BankAcctManageHelp.bankAcctCloseCheck then adds any further messages, so one account can collect
 * several errors.
 */
package kd.tmc.am.business.validate.closeacct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.BankAcctManageHelp;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;

/**
 * 关闭账户校验
 */
public class BankAcctCloseValidator extends AbstractTmcBizOppValidator {

    /**
     * These are fields read from the account entity; finorgtype drives the organization-type
     * check.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> fields = new ArrayList<>();
        fields.add("finorgtype");
        fields.add("currency");
        fields.add("company");
        return fields;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        Map<String, String> variables = this.getOption().getVariables();
        // Any non-blank value, not one specific value, turns off every check for the whole batch.
        if (StringUtils.isNotBlank(variables.get("isneedvalidate"))) {
            return;
        }
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bankAcct = data.getDataEntity();
            //清算中心和财务公司的账户不可关闭
            String finorgType = bankAcct.getString("finorgtype");
            if(finorgType.equals(FinOrgTypeEnum.CLEARINGHOUSE.getValue())||finorgType.equals(FinOrgTypeEnum.FINCOMP.getValue())){
                addErrorMessage(data, amBizResource.getDeleteAcctError());
            }
            
            if(bankAcct!=null){
                // This check runs even after the organization-type error, so both kinds of message
                // can appear together on one account.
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
