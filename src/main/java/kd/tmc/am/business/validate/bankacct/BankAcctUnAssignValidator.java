/*
 * Rejects cancelling the assignment of bank accounts unless each account passes a fixed sequence
 * of checks: normal status, no pending management transfer, the required control strategy, the
 * operator's organisation matching the creating organisation, and no unaudited close or change
 * application. The first failing check throws KDBizException, which ends validation at that
 * account, unlike the per-record addErrorMessage style used by other validators. getSelector names
 * the account fields these checks read.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 银行账户取消分配操作校验器
 * 校验项：账户状态、账户管理权转让单、控制策略、创建组织、账户关闭申请、账户变更申请
 */
public class BankAcctUnAssignValidator extends AbstractTmcBizOppValidator{

    /**
     * Lists the account fields validate reads, such as acctstatus, ctrlstrategy, createorg and
     * bankaccountnumber, which is used in error messages.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList<>();
        selector.add("acctstatus");
        selector.add("company");
        selector.add("bankaccountnumber");
        selector.add("ctrlstrategy");
        selector.add("createorg");
        selector.add("bank");
        selector.add("finorgtype");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for(ExtendedDataEntity data : dataEntities){
            // 当前数据
            DynamicObject bankAcct = data.getDataEntity();
            // 业务规则1：账户状态处于正常
            String acctStatus = bankAcct.getString("acctstatus");
            // The status string is compared with the enum value, so a null status also fails and
            // throws.
            if(!StringUtils.equals(acctStatus, BankAcctStatusEnum.NORMAL.getValue())){
                throw new KDBizException(ResManager.loadKDString("只有正常状态的银行账户才允许取消分配。", "BankAcctUnAssignValidator_01", "tmc-am-business", new Object[0]));
            }
            // 业务规则2：不存在转让中的账户转让单
            if(BankAcctHelper.existUnAuditAccountManageTransfer(bankAcct.getPkValue())){
                // The {0} placeholder is filled with the account number, so the user can see which
                // account is being transferred.
                throw new KDBizException(ResManager.loadKDString("{0}银行账户管理权转让中，不允许操作取消分配。", "BankAcctUnAssignValidator_02", "tmc-am-business", new Object[]{bankAcct.getString("bankaccountnumber")}));
            }
            // 业务规则3：控制策略等于自由分配
            String ctrlStrategy = bankAcct.getString("ctrlstrategy");
            // Only the strategy code "2" passes; any other value, or null, throws.
            if(!StringUtils.equals(ctrlStrategy, "2")){
                throw new KDBizException(ResManager.loadKDString("控制策略为“自由分配”的银行账户才能操作“取消分配”。", "BankAcctUnAssignValidator_03", "tmc-am-business", new Object[0]));
            }
            // 业务规则4：当前组织为账户的创建组织
            DynamicObject acctCreateOrg = bankAcct.getDynamicObject("createorg");
            // The option variable carries the caller's organisation id as a string; when it is
            // empty or absent, the creating-organisation rule is skipped.
            String createOrg = this.getOption().getVariableValue("createorg");
            // Example: option "100" against createorg id 200 throws; "100" against id 100 passes.
            if (!StringUtils.isEmpty(createOrg) && Long.parseLong(createOrg) != acctCreateOrg.getLong("id")) {
                throw new KDBizException(ResManager.loadKDString("只有创建组织才能操作”取消分配”。", "BankAcctUnAssignValidator_04", "tmc-am-business", new Object[0]));
            }


            //存在未审核或审核中的账户关闭申请
            QFilter acctCloseFilter = new QFilter("billstatus","!=", BillStatusEnum.AUDIT.getValue());
            // Combined with the status filter, this matches any close application for this account
            // whose status is anything other than audited.
            acctCloseFilter.and(new QFilter("accountbank","=",bankAcct.getPkValue()));
            // One matching bill is enough to throw, with the account number in the message.
            boolean isExistAcctCloseBill = TmcDataServiceHelper.exists("am_acctclosebill",new QFilter[]{acctCloseFilter});
            if (isExistAcctCloseBill) {
                throw new KDBizException(new BankAcctBizResource().getExistAcctCloseBill(bankAcct.getString("bankaccountnumber")));
            }

            //存在未审核或审核中的账户变更
            QFilter acctChangeApplyFilter = new QFilter("billstatus","!=", BillStatusEnum.AUDIT.getValue());
            // Change applications reference accounts through entry rows, so the filter targets
            // entryentity2.e_accountbank; any application with a row for this account and a
            // non-audited status blocks the operation.
            acctChangeApplyFilter.and(new QFilter("entryentity2.e_accountbank","=",bankAcct.getPkValue()));
            boolean isExistChangeApplyBill = TmcDataServiceHelper.exists("am_changeapply",new QFilter[]{acctChangeApplyFilter});
            if (isExistChangeApplyBill) {
                throw new KDBizException(new BankAcctBizResource().getExistChangeApplyBill(bankAcct.getString("bankaccountnumber")));
            }


        }
    }
}
