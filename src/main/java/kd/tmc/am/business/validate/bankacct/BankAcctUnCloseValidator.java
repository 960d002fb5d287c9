/*
 * Checks a bank account before it is reopened after closing, adding one error message per failing
 * condition instead of throwing, so several problems on one account are reported together. Only a
 * single account may be submitted. The checks cover related settlement accounts for electronic
 * payment, inner accounts, a company parameter that requires closing through a process, and the
 * rule that a company may have only one normal basic account.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.TmcParamEnum;

/**
 * 【反关闭】操作，银行账户校验器
 */
public class BankAcctUnCloseValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList<>();
        selector.add("company");
        selector.add("acctstatus");
        selector.add("acctstyle");
        selector.add("inneracct");
        selector.add("openorg");
        selector.add("iselecpayment");
        selector.add("relatedsettleacct");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // More than one entity aborts with a batch-operation error before any per-account check; a
        // null array or a single entity passes on.
        if(dataEntity!=null && dataEntity.length>1){
            throw new AmException(new BankAcctErrorCode().BATCH_OP_ERROR());
        }
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject bankAcct = data.getDataEntity();
            /**
             * 校验关联的收款账户是否存在账户状态为未关闭
             */
            boolean elecPayment = bankAcct.getBoolean("iselecpayment");
            if (elecPayment) {
                // Ids from the helper are matched against the account's own relatedsettleacct
                // entries; each id present in both yields one error naming that account's number,
                // read by a separate query per id.
                Set<Long> acctSet = AccountBankHelper.getElecPaymentRelatedAcctIds(bankAcct.getLong("id"));
                // Each multi-base-data row holds the referenced account under fbasedataid;
                // collecting into a set means a duplicated reference is reported once.
                Set<Long> relatedSettleAcct = bankAcct.getDynamicObjectCollection("relatedsettleacct")
                        .stream().map(acct -> acct.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
                for (Long id : relatedSettleAcct) {
                    if (acctSet.contains(id)) {
                        DynamicObject settleAcct = QueryServiceHelper.queryOne("am_accountbank",
                            "bankaccountnumber", new QFilter[] {new QFilter("id", "=", id)});
                        this.addErrorMessage(data, amBizResource.getExistElecPaymentAcctUnClose(settleAcct.getString("bankaccountnumber")));
                    }
                }
            }
            DynamicObject company = bankAcct.getDynamicObject("company");
            //内部账户不允许反关闭
            if (BankAcctHelper.isInnerAcct(bankAcct)) {
                this.addErrorMessage(data, amBizResource.getInnerAcctForbidUnClose());
            } else {
                // With no company, the AM002 parameter is not read and counts as false.
                boolean isCloseAcctByProcess = company != null && AmParameterHelper.getAppBoolParameter(company.getLong("id"),
                        TmcParamEnum.AM002.getValue());
                if (isCloseAcctByProcess) {
                    this.addErrorMessage(data, amBizResource.getUncloseOrgError());
                }
                String acctStyle = bankAcct.getString("acctstyle");
                // The style is compared ignoring case, and the check needs a company to scope the
                // query.
                if ("basic".equalsIgnoreCase(acctStyle) && company != null) {
                    long companyId = company.getLong("id");
                    // With ischeckonebasic off for the company, any number of basic accounts is
                    // allowed.
                    boolean isCheckOneBasic = AmParameterHelper.getAppBoolParameter(companyId, "ischeckonebasic");
                    if (isCheckOneBasic) {
                        // Looks for another normal basic account of the same company, excluding
                        // this one by id; if one exists, reopening would leave the company with
                        // two, so an error is added.
                        QFilter qFilter = new QFilter("acctstatus", "=", "normal");
                        qFilter.and("company", "=", companyId);
                        qFilter.and("acctstyle", "=", "basic");
                        qFilter.and("id", "!=", bankAcct.getPkValue());
                        DynamicObjectCollection resultDt = QueryServiceHelper.query("am_accountbank", "id", qFilter.toArray(), null);
                        if (resultDt.size() > 0) {
                            this.addErrorMessage(data, amBizResource.getExistBasicAcctUnClose());
                        }
                    }
                }
            }
        }

    }
}
