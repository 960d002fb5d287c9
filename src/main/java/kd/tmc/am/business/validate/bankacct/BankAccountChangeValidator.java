/*
 * Checks bank accounts before a change request is raised for them. The batch as a whole is checked
 * first: every account must belong to one company, a batch of several accounts needs the company's
 * AM003 parameter switched on, and internal accounts may not be batched. Each account is then
 * checked in turn for an open change bill, the user's authorisation over its creating org, a
 * blocked status, a duplicate basic account and a pending management transfer. All checks but the
 * last throw and stop the whole validation at the first failure.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

public class BankAccountChangeValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds the fields that validate reads to the parent's selector list.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("createorg");
        selector.add("company");
        selector.add("acctstatus");
        selector.add("finorgtype");
        selector.add("acctstyle");
        selector.add("bankaccountnumber");
        selector.add("acctclassify");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Groups the entities by company id, so the map's size is the number of distinct companies
        // in the batch.
        Map<Long, List<ExtendedDataEntity>> companyMaps = Arrays.stream(dataEntities).collect(Collectors.groupingBy(o -> o.getDataEntity().getDynamicObject("company").getLong("id")));
        // Throws when the batch mixes companies, so the loop below sees at most one entry.
        if (companyMaps.size() > 1) {
            throw new AmException(new BankAcctErrorCode().NOT_SUPPORT_BATCH());
        }
        for (Map.Entry<Long, List<ExtendedDataEntity>> companyMap : companyMaps.entrySet()) {
            boolean isChangeApplyParam = AmParameterHelper.getAppBoolParameter(companyMap.getKey(), TmcParamEnum.AM003.getValue());
            // A batch of several accounts is allowed only when AM003 is on. The error message
            // names the first account and its company.
            if (!isChangeApplyParam && companyMap.getValue().size() > 1) {
                throw new AmException(new BankAcctErrorCode().BATCH_COMPANY_NO_PARAM(companyMap.getValue().get(0).getDataEntity().getString("bankaccountnumber"), companyMap.getValue().get(0).getDataEntity().getDynamicObject("company").getString("name")));
            }
        }
        // Groups the entities by account classification.
        Map<Object, List<DynamicObject>> acctClassifyMap = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.groupingBy(o -> o.getString("acctclassify")));
        // Throws for any mix of classifications, or for two or more accounts classed "I". For
        // example, classes {"I","I"} give one group of size 2 and throw. A single "I" account
        // passes.
        if (acctClassifyMap.size() > 1 || (acctClassifyMap.get("I") != null && acctClassifyMap.get("I").size() > 1)) {
            throw new KDBizException(ResManager.loadKDString("内部账户不支持批量变更。", "BankAccountChangeValidator_3", "tmc-am-business", new Object[0]));
        }
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject bankAcct = extendedDataEntity.getDataEntity();
            // 校验是否存在在途变更单
            boolean isChangeApply = AmParameterHelper.getAppBoolParameter(bankAcct.getDynamicObject("company").getLong("id"), TmcParamEnum.AM003.getValue());
            // Matches change bills whose entryentity2 rows reference this account and whose status
            // is neither audited nor "E".
            QFilter[] filters = new QFilter[]{new QFilter("entryentity2.e_accountbank", "=", bankAcct.getPkValue()), new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()), new QFilter("billstatus", "!=", "E")};
            boolean isExists = QueryServiceHelper.exists("am_changeapply", filters);
            // An open bill blocks the change only when AM003 is on for the account's company.
            if (isChangeApply && isExists) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s：该账户已存在在途变更单据", "BankAccountChangeValidator_0", "tmc-am-business", new Object[0]), bankAcct.getString("bankaccountnumber")));
            }

            // Loads the org ids the current user is authorised for, for this entity type in the AM
            // app.
            List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), TmcAppEnum.AM.getId(), bankAcct.getDataEntityType().getName(), "47150e89000000ac");
            // The account's creating org must be among the authorised ids.
            if (!authOrgIds.contains(bankAcct.getDynamicObject("createorg").getLong("id"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s：使用权组织无权限对分配的账户做变更操作。", "BankAccountChangeValidator_1", "tmc-am-business", new Object[0]), bankAcct.getString("bankaccountnumber")));
            }
            String acctStatus = bankAcct.getString("acctstatus");
            // Frozen, closing and closed accounts cannot be changed.
            if ("freeze".equals(acctStatus) || "closed".equals(acctStatus) || "closing".equals(acctStatus)) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s：冻结、销户中、已销户状态的银行账户无法发起变更申请", "BankAccountChangeValidator_2", "tmc-am-business", new Object[0]), bankAcct.getString("bankaccountnumber")));
            }

            String acctStyle = bankAcct.getString("acctstyle");
            boolean isExistBasicAccount = BankAcctHelper.isExistBasicAccount(bankAcct.getDynamicObject("company").getLong("id"), bankAcct.getLong("id"));
            boolean isCheckOneBasic = AmParameterHelper.getAppBoolParameter(bankAcct.getDynamicObject("company").getLong("id"), "ischeckonebasic");
            // When the company checks for a single basic account, a basic account is rejected if
            // the helper reports that a basic account already exists. The helper is given this
            // account's own id.
            if (isCheckOneBasic && "basic".equals(acctStyle) && isExistBasicAccount) {
                throw new KDBizException(new BankAcctBizResource().getExistBasicAccount());
            }

            if (BankAcctHelper.existUnAuditAccountManageTransfer(bankAcct.getPkValue())) {
                // Unlike the earlier checks, this one records an error against this entity and
                // lets the loop go on to the remaining accounts.
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("{0}银行账户管理权转让中，不允许操作变更。", "BankAccountChangeValidator_01", "tmc-am-business", bankAcct.getString("bankaccountnumber")));
            }
        }
    }
}
