/*
 * Checks each bank account chosen for freezing and adds one error per rule it breaks. The rules
 * are: creation org differs from the optional "createOrg" operation variable, classification is
 * inner account, status is not normal, an unaudited close bill or change application references
 * the account, or an unaudited management-rights transfer exists. The checks do not stop at the
 * first failure, so all problems of a record are reported together. Each record costs two
 * existence queries plus the transfer lookup.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.enums.AcctClassifyEnum;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @desc:冻结操作校验器。
 */
public class BankAcctFreezeValidator extends AbstractTmcBizOppValidator {

    /**
     * Extends the parent's selector list so these four fields are loaded on the data entities that
     * validate reads.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector =super.getSelector();
        selector.add("acctstatus");
        selector.add("acctclassify");
        selector.add("bankaccountnumber");
        selector.add("createorg");
        return selector;
    }


    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        AmBizResource resource = new AmBizResource();
        // When the variable is empty, any creation org is accepted. Otherwise it is compared as a
        // string with the createorg id; for example, "100" matches an org whose id is 100.
        String createOrg = getOption().getVariableValue("createOrg");
        for(ExtendedDataEntity extendedDataEntity: dataEntity){
            DynamicObject bankAcct = extendedDataEntity.getDataEntity();
            // 校验当前账户的创建组织是否符合要求
            if (!EmptyUtil.isEmpty(createOrg) && !createOrg.equals(bankAcct.getDynamicObject("createorg").getString("id"))) {
                addErrorMessage(extendedDataEntity,resource.getUnAllowFreezeAssign());
            }
            // 内部账户不允许冻结
            if(Objects.equals(bankAcct.get("acctclassify"), AcctClassifyEnum.INNER_ACCOUNT.getValue())){
                addErrorMessage(extendedDataEntity,resource.getUnAllowFreeze());
            }
            // 校验账号状态，仅限于正常状态下可进行冻结
            String acctStatus = bankAcct.getString("acctstatus");
            // acctstatus must be non-null here. For any other status, the status name from
            // BankAcctStatusEnum is formatted into the message.
            if(!acctStatus.equals(BankAcctStatusEnum.NORMAL.getValue())){
                addErrorMessage(extendedDataEntity, String.format(resource.getFreezeAcctStatusError(), BankAcctStatusEnum.getName(acctStatus)));
            }

            //校验销户申请单
            QFilter acctCloseFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            // Combined filter: the bill status is anything but audited AND the bill's accountbank
            // is this account. A single such pending close bill blocks freezing.
            acctCloseFilter.and(new QFilter("accountbank", "=", bankAcct.getPkValue()));
            boolean isExistAcctCloseBill  = TmcDataServiceHelper.exists("am_acctclosebill", new QFilter[] { acctCloseFilter });
            if(isExistAcctCloseBill){
                addErrorMessage(extendedDataEntity, new BankAcctBizResource().getExistAcctCloseBill(bankAcct.getString("bankaccountnumber")));
            }
            //校验变更申请单
            QFilter acctChangeApplyFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            // Change applications reference accounts in the entry rows of entryentity2, so a match
            // in any row of a non-audited application counts.
            acctChangeApplyFilter.and(new QFilter("entryentity2.e_accountbank", "=", bankAcct.getPkValue()));
            boolean isExistChangeApplyBill  = QueryServiceHelper.exists("am_changeapply", new QFilter[] { acctChangeApplyFilter });
            if(isExistChangeApplyBill){
                addErrorMessage(extendedDataEntity, new BankAcctBizResource().getExistChangeApplyBill(bankAcct.getString("bankaccountnumber")));
            }
            // Blocks freezing while a management-rights transfer of this account is still
            // unaudited.
            if (BankAcctHelper.existUnAuditAccountManageTransfer(bankAcct.getPkValue())) {
                addErrorMessage(extendedDataEntity,ResManager.loadKDString( "{0}银行账户管理权转让中，不允许操作冻结。", "BankAcctFreezeValidator_01","tmc-am-business", bankAcct.getString("bankaccountnumber")));
            }
        }
    }
}
