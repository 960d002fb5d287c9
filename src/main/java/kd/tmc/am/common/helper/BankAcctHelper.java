/*
 * Answers yes/no questions about bank accounts with existence queries: pending management
 * transfers, a competing basic deposit account, inner-account classification and references from
 * business data. Each method issues its own queries and shares no state with the others.
 */
package kd.tmc.am.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.enums.AcctClassifyEnum;
import kd.tmc.fbp.common.enums.AcctStyleEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class BankAcctHelper {

    /** 账户存在未审核的管理权转让单 */
    public static boolean existUnAuditAccountManageTransfer(Object acctId) {
        QFilter filter = new QFilter("accountbank", "=", acctId);
        // Any status other than audited counts, so a transfer bill in status B blocks the account.
        filter.and("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        return QueryServiceHelper.exists("am_management_transfer", filter.toArray());
    }

    /** 公司已有其它未销户的基本存款账户 */
    public static boolean isExistBasicAccount(long companyId, long excludeAcctId) {
        QFilter filter = new QFilter("company", "=", companyId);
        filter.and("acctstyle", "=", AcctStyleEnum.BASIC.getValue());
        filter.and("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue());
        // excludeAcctId keeps the account being saved from matching itself. For company 1 holding
        // a normal basic account 1, checking account 2 finds account 1 and returns true.
        filter.and("id", "!=", excludeAcctId);
        return QueryServiceHelper.exists("am_accountbank", filter.toArray());
    }

    public static boolean isInnerAcct(DynamicObject acct) {
        // Either marker is enough: classification code I, or a linked inner account even when the
        // classification is something else.
        return AcctClassifyEnum.INNER_ACCOUNT.getValue().equals(acct.getString("acctclassify"))
                || acct.getDynamicObject("inneracct") != null;
    }

    /** 账户已被业务数据（银行日记账、付款单、受限资金）引用 */
    public static boolean isRefrenced(Object acctId) {
        // Checks the journal, the pay bill and restricted funds in that order, stopping at the
        // first hit.
        return QueryServiceHelper.exists("cas_bankjournal", new QFilter("accountbank", "=", acctId).toArray())
                || QueryServiceHelper.exists("cas_paybill", new QFilter("payeracctbank", "=", acctId).toArray())
                || QueryServiceHelper.exists("am_restrictedfundsmanager", new QFilter("bankacct", "=", acctId).toArray());
    }
}
