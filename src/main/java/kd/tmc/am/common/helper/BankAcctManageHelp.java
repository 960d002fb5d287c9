package kd.tmc.am.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.AcctStyleEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CasBusinessHelper;

public class BankAcctManageHelp {

    /** 账户不能销户的原因：余额不为0、受限资金未解除、管理权转让中 */
    public static List<String> bankAcctCloseCheck(DynamicObject bankAcct) {
        // Every reason is collected rather than stopping at the first. An empty list means the
        // account may be closed.
        List<String> errors = new ArrayList<>();
        // Reloaded, so the number and the currency entries are read from the stored account rather
        // than from the object passed in.
        DynamicObject acct = BusinessDataServiceHelper.loadSingle(bankAcct.getPkValue(), "am_accountbank");
        String number = acct.getString("bankaccountnumber");
        for (DynamicObject currency : acct.getDynamicObjectCollection("currency")) {
            // The balance is checked per held currency. Any nonzero sign blocks closing, negative
            // included.
            BigDecimal balance = CasBusinessHelper.getBalanceFormCas(acct.getLong("company.id"), acct.getLong("id"),
                    currency.getLong("fbasedataid.id"));
            if (balance.signum() != 0) {
                errors.add(ResManager.loadKDString("银行账户{0}币种{1}余额不为0，不允许销户。", "BankAcctManageHelp_0",
                        "tmc-am-common", number, currency.getString("fbasedataid.name")));
            }
        }
        QFilter restricted = new QFilter("bankacct", "=", acct.getPkValue());
        // Only audited bills with business type "1" are considered.
        restricted.and("businesstype", "=", "1");
        restricted.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        for (DynamicObject bill : QueryServiceHelper.query("am_restrictedfundsmanager",
                "billno,unrestrictedamt,isallrestricted,actualliftdate", restricted.toArray())) {
            // A bill still blocks closing if an amount remains unrestricted-out, or if it is fully
            // restricted and has no actual lift date yet.
            if (bill.getBigDecimal("unrestrictedamt").signum() > 0
                    || (bill.getBoolean("isallrestricted") && bill.getDate("actualliftdate") == null)) {
                errors.add(ResManager.loadKDString("银行账户{0}存在未解除的受限资金{1}，不允许销户。", "BankAcctManageHelp_1",
                        "tmc-am-common", number, bill.getString("billno")));
            }
        }
        if (BankAcctHelper.existUnAuditAccountManageTransfer(acct.getPkValue())) {
            errors.add(ResManager.loadKDString("银行账户{0}管理权转让中，不允许销户。", "BankAcctManageHelp_2", "tmc-am-common", number));
        }
        return errors;
    }

    /** 变更管理权的账户：转让中的不允许；基本户在新公司已有基本户时不允许 */
    public static Map<Long, String> changeManegeCheck(List<Long> acctIds, DynamicObject newCompany) {
        // Keyed by account id, and accounts with no problem get no entry.
        Map<Long, String> errors = new HashMap<>();
        for (Long acctId : acctIds) {
            DynamicObject acct = BusinessDataServiceHelper.loadSingle(acctId, "am_accountbank");
            String number = acct.getString("bankaccountnumber");
            // The transfer check wins. The basic-account check runs only if no transfer is
            // pending, a new company is given, and ischeckonebasic is on for that company.
            if (BankAcctHelper.existUnAuditAccountManageTransfer(acctId)) {
                errors.put(acctId, ResManager.loadKDString("银行账户{0}管理权转让中，不允许变更管理权。", "BankAcctManageHelp_3", "tmc-am-common", number));
            } else if (newCompany != null && AcctStyleEnum.BASIC.getValue().equals(acct.getString("acctstyle"))
                    && AmParameterHelper.getAppBoolParameter(newCompany.getLong("id"), "ischeckonebasic")
                    && BankAcctHelper.isExistBasicAccount(newCompany.getLong("id"), acctId)) {
                errors.put(acctId, ResManager.loadKDString("银行账户{0}是基本存款账户，{1}已存在基本存款账户。", "BankAcctManageHelp_4",
                        "tmc-am-common", number, newCompany.getString("name")));
            }
        }
        return errors;
    }

    /** 转出组织与转入组织的当前期间须一致 */
    public static String comparePeriod(DynamicObject originOrg, DynamicObject targetOrg, String acctNumber) {
        // Both periods are looked up for today's date, not for a business date.
        Date today = new Date();
        Long originPeriod = PeriodHelper.getPeriodId(originOrg.getLong("id"), today);
        Long targetPeriod = PeriodHelper.getPeriodId(targetOrg.getLong("id"), today);
        // If neither org has a current period there is nothing to compare, so the transfer is
        // allowed.
        if (originPeriod == 0 && targetPeriod == 0) {
            return null;
        }
        DynamicObject origin = BusinessDataServiceHelper.loadSingle(originPeriod, "bd_period");
        DynamicObject target = BusinessDataServiceHelper.loadSingle(targetPeriod, "bd_period");
        // Period numbers are compared, not ids, so orgs with separate period records for the same
        // period still match.
        if (origin == null || target == null || !origin.getString("number").equals(target.getString("number"))) {
            return ResManager.loadKDString("银行账户{0}：{1}与{2}的当前期间不一致，不允许转让。", "BankAcctManageHelp_5", "tmc-am-common",
                    acctNumber, originOrg.getString("name"), targetOrg.getString("name"));
        }
        return null;
    }
}
