/*
 * Checks bank accounts before they are unfrozen, adding an error for each failing rule: the
 * operator's organisation must be the creating organisation, the status must be frozen, the
 * account must not be an inner account, and, when the company parameter requires it, the company
 * must not already have another normal basic account. The rules are independent, so one account
 * can receive several messages.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.enums.AcctClassifyEnum;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankAcctUnFreezeValidator extends AbstractTmcBizOppValidator {

    /**
     * Extends the base selector with the status, classification, organisation, company and style
     * fields read below.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("acctstatus");
        selector.add("acctclassify");
        selector.add("createorg");
        selector.add("company");
        selector.add("acctstyle");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        AmBizResource resource = new AmBizResource();
        // Read once for the whole batch; when empty, the creating-organisation rule is skipped for
        // every account.
        String createOrg = getOption().getVariableValue("createOrg");
        ExtendedDataEntity[] bankAcctEntities = this.getDataEntities();
        Map<Object, List<DynamicObject>> companyBasicMap = Arrays.stream(bankAcctEntities)
            .map(ExtendedDataEntity::getDataEntity)
            .collect(Collectors.groupingBy(o -> o.getDynamicObject("company").getPkValue()));
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject bankAcct = extendedDataEntity.getDataEntity();

            // 只有创建组织才允许解冻分配
            if (!EmptyUtil.isEmpty(createOrg)
                && !createOrg.equals(bankAcct.getDynamicObject("createorg").getString("id"))) {
                // The comparison uses the string form of the createorg id, e.g. option "100"
                // passes against id 100 and fails against 200.
                this.addErrorMessage(extendedDataEntity, resource.getUnAllowUnFreezeAssign());
            }
            String acctStatus = bankAcct.getString("acctstatus");
            // Any status other than frozen adds an error whose text is formatted with the status
            // name from BankAcctStatusEnum.getName.
            if (!acctStatus.equals(BankAcctStatusEnum.FREEZE.getValue())) {
                this.addErrorMessage(extendedDataEntity,
                    String.format(resource.getUnFreezeAcctStatusError(), BankAcctStatusEnum.getName(acctStatus)));
            }
            // 内部账户不允许解冻
            if (Objects.equals(bankAcct.get("acctclassify"), AcctClassifyEnum.INNER_ACCOUNT.getValue())) {
                // Objects.equals on the raw property means an account with no classification value
                // passes this rule.
                this.addErrorMessage(extendedDataEntity, resource.getUnAllowUnFreeze());
            }

            DynamicObject company = bankAcct.getDynamicObject("company");
            String acctStyle = bankAcct.getString("acctstyle");
            // Only basic accounts with a company are checked, with the style compared ignoring
            // case.
            if ("basic".equalsIgnoreCase(acctStyle) && company != null) {
                long companyId = company.getLong("id");
                boolean isCheckOneBasic = AmParameterHelper.getAppBoolParameter(company.getLong("id"), "ischeckonebasic");
                // 参数开启时，同一公司只能有一个正常状态的基本户
                if (isCheckOneBasic) {
                    // Another normal basic account of this company, other than this one, means
                    // unfreezing would produce a second normal basic account, so an error is
                    // added.
                    QFilter qFilter = new QFilter("acctstatus", "=", "normal");
                    qFilter.and("company", "=", companyId);
                    qFilter.and("acctstyle", "=", "basic");
                    qFilter.and("id", "!=", bankAcct.getPkValue());
                    DynamicObjectCollection resultDt = QueryServiceHelper.query("am_accountbank", "id", qFilter.toArray(), null);
                    if (resultDt.size() > 0) {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("该申请公司已经存在基本户，不能解冻。", "BankAcctUnFreezeValidator_1", "tmc-am-business", new Object[0]));
                    }
                }

            }
        }
    }
}
