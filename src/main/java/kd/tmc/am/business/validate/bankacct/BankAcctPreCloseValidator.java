/*
 * Validates the pre-close operation on a bank account. The account status must be normal. When the
 * company's AM002 parameter is on, no saved close bill may exist. The optional "createorg"
 * variable must equal the company's primary key. No close bill or change application may have a
 * status outside audited and "E", and no management-rights transfer may be pending. Passing more
 * than one entity aborts the whole operation with an AmException before any record is checked; the
 * other rules only collect error messages per record.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.common.resource.BankAcctBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @desc: 银行账户操作校验器-待销户操作。
 * 校验销户需要考虑是否开通销户单控制，根据参数控制是否需要校验单据。
 *  1、系统参数需要开通销户管理；
 * 	2、预销户单校验逻辑
 * 	3、校验是否为多组织；
 */
public class BankAcctPreCloseValidator extends AbstractTmcBizOppValidator {
    /**
     * Returns a new list of only these five fields, which the checks below read from each account.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList<>();
        selector.add("company");
        selector.add("finorgtype");
        selector.add("acctstatus");
        selector.add("bank");
        selector.add("bankaccountnumber");
        return selector;
    }



    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // 待销户只支持单张操作，不支持批量
        if(null != dataEntity && dataEntity.length > 1){
            throw new AmException(new BankAcctErrorCode().BATCH_OP_ERROR());
        }
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bankAcct = data.getDataEntity();
            String acctStatus = bankAcct.getString("acctstatus");
            if(!acctStatus.equals(BankAcctStatusEnum.NORMAL.getValue())){
                // The name of the current status from BankAcctStatusEnum is formatted into the
                // message; acctstatus must be non-null.
                addErrorMessage(data, String.format(amBizResource.getUncloseacctStatuserror(), BankAcctStatusEnum.getName(acctStatus)));
            }
            // 校验销户单的逻辑
            DynamicObject company = bankAcct.getDynamicObject("company");
            // The boolean parameter is read per company, and the company's primary key must be a
            // Long for this cast.
            boolean isCloseAcctByProcess = AmParameterHelper.getAppBoolParameter((Long) company.getPkValue(), TmcParamEnum.AM002.getValue());
            if (isCloseAcctByProcess) {
                // Only close bills still in saved status match. loadSingleFromCache returns one
                // bill or null, and null means no error.
                QFilter[] filters = new QFilter[] { new QFilter("accountbank", "=", bankAcct.getPkValue()), new QFilter("billstatus", "=", BillStatusEnum.SAVE.getValue()) };
                DynamicObject closeBill = BusinessDataServiceHelper.loadSingleFromCache("am_acctclosebill", filters);
                if (null != closeBill) {
                    addErrorMessage(data, amBizResource.getCloseacctExistbill());
                }
            }

            // 校验当前组织是否符合要求
            String createOrg = getOption().getVariableValue("createorg");
            // 组织不为空，且传入的组织和组织主键不一致
            if (!StringUtils.isEmpty(createOrg) && !Objects.equals(createOrg, String.valueOf(company.getPkValue()))) {
                // The variable is compared with the company's primary key rendered as a string,
                // not with a createorg field; an empty variable skips the check.
                addErrorMessage(data, amBizResource.getUnAllowCloseAssign());
            }

            //校验销户申请单
            Set<String> billStatus = new HashSet<>(2);
            // A bill in either of these two statuses does not block. The same set is reused by
            // both queries below.
            billStatus.add(BillStatusEnum.AUDIT.getValue());
            billStatus.add("E");
            QFilter acctCloseFilter = new QFilter("billstatus", "not in",billStatus );
            // Matches any close bill of this account whose status is outside the excluded set.
            acctCloseFilter.and(new QFilter("accountbank", "=", bankAcct.getPkValue()));
            boolean isExistAcctCloseBill  = TmcDataServiceHelper.exists("am_acctclosebill", new QFilter[] { acctCloseFilter });
            if(isExistAcctCloseBill){
                addErrorMessage(data, new BankAcctBizResource().getExistAcctCloseBill(bankAcct.getString("bankaccountnumber")));
            }
            //校验变更申请单
            QFilter acctChangeApplyFilter = new QFilter("billstatus", "not in", billStatus);
            // Change applications list accounts in the entry rows of entryentity2, so a match in
            // any row counts.
            acctChangeApplyFilter.and(new QFilter("entryentity2.e_accountbank", "=", bankAcct.getPkValue()));
            boolean isExistChangeApplyBill  = QueryServiceHelper.exists("am_changeapply", new QFilter[] { acctChangeApplyFilter });
            if(isExistChangeApplyBill){
                addErrorMessage(data, new BankAcctBizResource().getExistChangeApplyBill(bankAcct.getString("bankaccountnumber")));
            }
            // An unaudited management-rights transfer also blocks pre-close; the account number
            // fills {0}.
            if (BankAcctHelper.existUnAuditAccountManageTransfer(bankAcct.getPkValue())) {
                addErrorMessage(data, ResManager.loadKDString( "{0}银行账户管理权转让中，不允许操作销户。", "BankAcctPreCloseValidator_01","tmc-am-business", bankAcct.getString("bankaccountnumber")));
            }
        }
    }
}
