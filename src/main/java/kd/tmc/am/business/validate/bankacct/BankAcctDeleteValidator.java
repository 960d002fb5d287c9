/*
 * Rejects deleting bank account records in three cases: the company's AM001 parameter is "1", the
 * account's financial institution is linked to an organisation, or an unaudited management-rights
 * transfer exists for the account. validate checks each record on its own, and each check adds its
 * own error, so one record can collect up to three messages. Validation is skipped entirely when
 * the operation variable "isneedvalidate" equals "false". getSelector declares the fields these
 * checks read.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @desc: 银行账户操作校验器-删除操作，主要校验是否是结算中心账户，结算中心账户不允许直接操作。
 */
public class BankAcctDeleteValidator extends AbstractTmcBizOppValidator {
    /**
     * Returns a new list holding only these four fields; the data entities are loaded with them
     * before validate runs.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList<>();
        selector.add("company");
        selector.add("finorgtype");
        selector.add("bank");
        selector.add("bankaccountnumber");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        Map<String, String> variables = getOption().getVariables();
        String isNeedValidate = variables.get("isneedvalidate");
        // String.valueOf(false) gives "false". A missing variable yields null, which does not
        // match, so the checks run unless the caller explicitly passes "false".
        if(Objects.equals(isNeedValidate, String.valueOf(false))){
            return;
        }

        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            // 校验是否是结算中心账户，签约账户不允许删除
            DynamicObject bankAcct = data.getDataEntity();
            // 获取当前组织
            DynamicObject company = bankAcct.getDynamicObject("company");
            // The record must have a company. The parameter is looked up by that company's id for
            // every record, not once per batch.
            String isOpenByProcess = AmParameterHelper.getAppStringParameter(company.getLong("id"), TmcParamEnum.AM001.getValue());
            // 开通管理需走审批流删除
            if("1".equals(isOpenByProcess)){
                addErrorMessage(data,amBizResource.getDeleteOrgError());
            }
            // Loads the account's bank as a bd_finorginfo record with only its org field; the
            // account must have a bank set.
            DynamicObject bank = TmcDataServiceHelper.loadSingle(bankAcct.getDynamicObject("bank").getPkValue(), "bd_finorginfo", "org");
            DynamicObject org = bank.getDynamicObject("org");
            // 非空表示当前是结算中心账户
            if(EmptyUtil.isNoEmpty(org)){
                addErrorMessage(data,amBizResource.getDeleteAcctError());
            }
            // Any unaudited management-rights transfer blocks deletion; the account number fills
            // the {0} placeholder of the message.
            if (BankAcctHelper.existUnAuditAccountManageTransfer(bankAcct.getPkValue())) {
                addErrorMessage(data, ResManager.loadKDString( "{0}银行账户管理权转让中，不允许操作删除。", "BankAcctDeleteValidator_01","tmc-am-business", bankAcct.getString("bankaccountnumber")));
            }
        }
    }

}
