/*
 * Decides whether a single bank account may start a management transfer. It rejects a batch of
 * more than one account outright, then runs a series of independent checks on the account: normal
 * status, no transfer already in progress, non-private control strategy, creating organization,
 * non-clearing-house type, and no open close bill or change apply bill. Each failed check adds its
 * own message, so one account can collect several errors.
 */
package kd.tmc.am.business.validate.bankacct.management;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 银行账户管理权转让校验器
 */
public class BankAcctManageTransferValidator extends AbstractTmcBizOppValidator {

    /**
     * Lists the account fields the checks read, including createorg and finorgtype, which are
     * compared against the operation's createorg option and the clearing-house type.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList();
        //账户状态
        selector.add("acctstatus");
        //法人组织
        selector.add("company");
        //银行账号
        selector.add("bankaccountnumber");
        //控制策略
        selector.add("ctrlstrategy");
        //创建组织
        selector.add("createorg");
        //开户银行
        selector.add("bank");
        //金融组织类型
        selector.add("finorgtype");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // More than one entity aborts the whole operation with an exception rather than a per-row
        // message. A null array or a single entity continues.
        if (null != dataEntity && dataEntity.length > 1) {
            throw new AmException(new BankAcctErrorCode().BATCH_OP_ERROR());
        }
        String acctStatusKey = "acctstatus";
        String bankaccountnumberKey = "bankaccountnumber";
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bankAcct = data.getDataEntity();
            String acctStatus = bankAcct.getString(acctStatusKey);
            // Any status other than normal is rejected, whatever the status is.
            if (!StringUtils.equals(acctStatus, BankAcctStatusEnum.NORMAL.getValue())) {
                addErrorMessage(data, ResManager.loadKDString("只有正常状态的银行账户才允许管理权转让。", "BankAcctManageTransferValidator_01",
                        "tmc-am-business"));
            }

            // Blocks a second transfer while an earlier one for this account is not yet audited.
            if (BankAcctHelper.existUnAuditAccountManageTransfer(bankAcct.getPkValue())) {
                addErrorMessage(data, ResManager.loadKDString("银行账户管理权转让中。", "BankAcctManageTransferValidator_03",
                        "tmc-am-business"));
            }

            String ctrlStrategyKey = "ctrlstrategy";
            String ctrlStrategy = bankAcct.getString(ctrlStrategyKey);
            // 控制策略为私有
            if (StringUtils.equals(ctrlStrategy, "7")) {
                addErrorMessage(data, ResManager.loadKDString("控制策略为私有的银行账户不允许转让管理权。", "BankAcctManageTransferValidator_04",
                        "tmc-am-business"));
            }

            DynamicObject acctCreateOrg = bankAcct.getDynamicObject("createorg");
            // The operation's createorg variable is optional; when it is empty or absent the
            // creator check is skipped. When present it must parse as a long, or parseLong throws.
            String createOrg = getOption().getVariableValue("createorg");
            if (!StringUtils.isEmpty(createOrg)) {
                // Example: a createorg option of "100" against an account created by org id 200
                // adds the error. An option of "200" against org 200 passes.
                if (Long.parseLong(createOrg) != acctCreateOrg.getLong("id")) {
                    addErrorMessage(data, ResManager.loadKDString("只有创建组织才能进行管理权转让。", "BankAcctManageTransferValidator_02",
                            "tmc-am-business", acctCreateOrg.getString("name")));
                }
            }
            // 结算中心账户不允许操作管理权转让
            if (FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(bankAcct.getString("finorgtype"))) {
                addErrorMessage(data, ResManager.loadKDString("结算中心账户不允许操作管理权转让。", "BankAcctManageTransferValidator_05", "tmc-am-business", acctCreateOrg.getString("name")));
            }
            //存在银行账户注销单，不允许提交转让
            QFilter acctCloseFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            // Matches close bills for this account in any status other than audited, so an audited
            // close bill does not block the transfer.
            acctCloseFilter.and(new QFilter("accountbank", "=", bankAcct.getPkValue()));
            // Only existence is checked, so one or many unaudited close bills produce a single
            // message.
            boolean isExistAcctCloseBill = TmcDataServiceHelper.exists("am_acctclosebill", new QFilter[]{acctCloseFilter});
            if (isExistAcctCloseBill) {
                addErrorMessage(data, new BankAcctBizResource().getExistAcctCloseBill(bankAcct.getString(bankaccountnumberKey)));
            }

            //存在变更申请单，不允许提交转让
            QFilter acctChangeApplyFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            // Change apply bills list accounts in their entryentity2 rows, so the filter reaches
            // into that entry to match this account.
            acctChangeApplyFilter.and(new QFilter("entryentity2.e_accountbank", "=", bankAcct.getPkValue()));
            boolean isExistChangeApplyBill = TmcDataServiceHelper.exists("am_changeapply", new QFilter[]{acctChangeApplyFilter});
            if (isExistChangeApplyBill) {
                addErrorMessage(data, new BankAcctBizResource().getExistChangeApplyBill(bankAcct.getString(bankaccountnumberKey)));
            }
        }
    }
}
