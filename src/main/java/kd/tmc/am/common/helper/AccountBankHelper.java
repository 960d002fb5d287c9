/*
 * Groups static persistence helpers around am_accountbank. One pushes a status onto the inner
 * accounts linked from change or close bills, one deletes inner-account acceptance bills by id,
 * and one collects the settlement accounts tied to other electronic-receipt accounts. The methods
 * share no state, and each reads or writes the database directly through the platform service
 * helpers.
 */
package kd.tmc.am.common.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;

public class AccountBankHelper {

    /** 变更申请单（entryentity2.e_accountbank）或销户申请单（accountbank）上账户对应的内部账户状态 */
    public static void updateInnerAcctStatus(DynamicObject[] bills, String innerStatus) {
        for (DynamicObject bill : bills) {
            // Account ids are collected per bill in a set, so an account listed on several rows is
            // loaded and saved only once.
            Set<Object> acctIds = new HashSet<>();
            // A bill whose type declares entryentity2 is read row by row; any other bill type
            // contributes only its single accountbank field.
            if (bill.getDataEntityType().getProperty("entryentity2") != null) {
                for (DynamicObject row : bill.getDynamicObjectCollection("entryentity2")) {
                    acctIds.add(row.getLong("e_accountbank.id"));
                }
            } else {
                acctIds.add(bill.getLong("accountbank.id"));
            }
            for (Object acctId : acctIds) {
                // Each account is loaded in full, and a missing account or one with no inneracct
                // is skipped without error.
                DynamicObject acct = BusinessDataServiceHelper.loadSingle(acctId, "am_accountbank");
                DynamicObject innerAcct = acct == null ? null : acct.getDynamicObject("inneracct");
                if (innerAcct != null) {
                    // The inneracct reference is reloaded as a full ifm_inneracct object before
                    // its status is set, and each inner account is saved in its own call.
                    innerAcct = BusinessDataServiceHelper.loadSingle(innerAcct.getPkValue(), "ifm_inneracct");
                    innerAcct.set("acctstatus", innerStatus);
                    SaveServiceHelper.save(new DynamicObject[]{innerAcct});
                }
            }
        }
    }

    /** 删除下推生成的内部账户受理单 */
    public static void deleteIfmInnerBill(Set<Long> ids) {
        // An empty set skips the delete call entirely; ids must not be null, because isEmpty is
        // called on it.
        if (!ids.isEmpty()) {
            DeleteServiceHelper.delete("ifm_accountacceptancebill", new QFilter("id", "in", ids).toArray());
        }
    }

    /** 其它启用电子回单的未销户账户已关联的结算账户 */
    public static Set<Long> getElecPaymentRelatedAcctIds(long acctId) {
        QFilter filter = new QFilter("iselecpayment", "=", true);
        // The account being checked and any closed accounts are excluded, so for acctId 5 only
        // other non-closed accounts with iselecpayment true contribute.
        filter.and("id", "!=", acctId);
        filter.and("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue());
        Set<Long> ids = new HashSet<>();
        // Only relatedsettleacct is loaded; its rows hold the referenced settlement account under
        // fbasedataid.
        for (DynamicObject acct : BusinessDataServiceHelper.load("am_accountbank", "relatedsettleacct", filter.toArray())) {
            for (DynamicObject related : acct.getDynamicObjectCollection("relatedsettleacct")) {
                // Ids repeated across accounts collapse in the set; an empty result means no other
                // account links any settlement account.
                ids.add(related.getLong("fbasedataid.id"));
            }
        }
        return ids;
    }
}
