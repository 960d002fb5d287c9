/*
 * Rejects assigning a bank account in three cases, adding one error per failing case: when the
 * createOrg option variable is set and differs from the account's create org, when the account's
 * institution type is clearing house, and when BankAcctHelper.existUnAuditAccountManageTransfer
 * returns true for it.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankAcctAssignValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the fields the checks read to the base selector.
        List<String> selector = super.getSelector();
        selector.add("createorg");
        selector.add("finorgtype");
        selector.add("bankaccountnumber");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntitys) throws KDBizException {
        AmBizResource resource = new AmBizResource();
        String createOrg = getOption().getVariableValue("createOrg");
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntitys) {
            DynamicObject bankAcct = extendedDataEntity.getDataEntity();
            // An empty or absent createOrg skips this check. Otherwise the value is compared with
            // the create org id as a string, so the account must have a create org.
            if(!EmptyUtil.isEmpty(createOrg) && !createOrg.equals(bankAcct.getDynamicObject("createorg").getString("id"))){
                addErrorMessage(extendedDataEntity, resource.getUnAllowAssign());
            }
            // Objects.equals lets a null finorgtype pass without error.
            if(Objects.equals(bankAcct.get("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())){
                addErrorMessage(extendedDataEntity, resource.getClearingHouseAssign());
            }
            if(BankAcctHelper.existUnAuditAccountManageTransfer(bankAcct.getPkValue()) ){
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("{0}银行账户管理权转让中，不允许操作分配。", "BankAcctAssignValidator_01", "tmc-am-business",
                        bankAcct.getString("bankaccountnumber")));
            }
        }
    }
}
