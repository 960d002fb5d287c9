/*
 * Takes the management-right transfer bill through submit, unsubmit, audit and delete, and checks
 * the effect on the transferred bank account, its journal and its log. Each test starts with
 * Jobs.load, using the BILL template and, where needed, PERIODS and extra JSON records. The find
 * helper returns the journal rows that audit adds by leaving out the row that was loaded.
 */
package kd.tmc.am.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import devkit.Values;
import kd.bos.dataentity.entity.DynamicObject;

/** Management-right transfer bills (am_management_transfer). */
class TransferJobsTest {

    /**
     * Bill 80 moves an account from org 1 to org 2, with use-org rows for org 1 and org 2.
     * String.format fills in the bill status first and the account id second, so ("A", 2) gives a
     * saved bill on account 2.
     */
    private static final String BILL = "{'am_management_transfer': [{'id': 80, 'billno': 'ZR001', 'billstatus': '%s', 'accountbank': %s,"
            + " 'originorg': 1, 'targetorg': 2, 'transferdate': '2026-03-10', 'transferreason': '划转', 'transferor': 1,"
            + " 'useorgrentry': [{'useorg': 1}, {'useorg': 2}]}]}";
    /**
     * Gives period 2026-03 to org 1 as id 7 and to org 2 as id 8, which the audit test expects on
     * the pay journal and the receive journal respectively.
     */
    private static final String PERIODS = "{'bd_period': [{'id': 7, 'number': '2026-03', 'org': 1, 'begindate': '2026-03-01', 'enddate': '2099-12-31'},"
            + " {'id': 8, 'number': '2026-03', 'org': 2, 'begindate': '2026-03-01', 'enddate': '2099-12-31'}]}";

    @Test
    void submitRecordsTheTransferOnTheAccountAndUnsubmitFollows() {
        Jobs.load(String.format(BILL, "A", 2));
        // After submit, account 2 has a transfer row that copies the bill number, status B and
        // target org 2. Only org 2's use-org row is flagged accountnewbill.
        Jobs.ok(Jobs.op("am_management_transfer", "submit", "80"));
        DynamicObject row = Jobs.get("am_accountbank", 2).getDynamicObjectCollection("transferentry").get(0);
        assertEquals("ZR001", row.getString("transferbillno"));
        assertEquals("B", row.getString("transferbillstatus"));
        assertEquals(2, row.getLong("transfertargetorg.id"));
        List<DynamicObject> useOrgs = Jobs.get("am_management_transfer", 80).getDynamicObjectCollection("useorgrentry");
        assertFalse(useOrgs.get(0).getBoolean("accountnewbill"));
        assertTrue(useOrgs.get(1).getBoolean("accountnewbill"));
        Jobs.ok(Jobs.op("am_management_transfer", "unsubmit", "80"));
        assertEquals("A", Jobs.get("am_accountbank", 2).getDynamicObjectCollection("transferentry").get(0).getString("transferbillstatus"));
    }

    @Test
    void submitChecksTheTargetBasicAccountAndThePeriods() {
        // The target org 2 has ischeckonebasic set and already holds basic account 3. The only
        // period belongs to org 1. So submit must report both the basic-account error and the
        // period error.
        Jobs.load(String.format(BILL, "A", 1), "{'parameters': [{'app': 'am', 'org': 2, 'key': 'ischeckonebasic', 'value': true}],"
                + " 'am_accountbank': [{'id': 3, 'bankaccountnumber': '6003', 'company': 2, 'acctstyle': 'basic', 'acctstatus': 'normal'}],"
                + " 'bd_period': [{'id': 7, 'number': '2026-03', 'org': 1, 'begindate': '2000-01-01', 'enddate': '2099-12-31'}]}");
        String errors = Jobs.errors(Jobs.op("am_management_transfer", "submit", "80"));
        assertTrue(errors.contains("基本存款账户"), errors);
        assertTrue(errors.contains("当前期间不一致"), errors);
    }

    @Test
    void auditMovesTheAccountAndCarriesTheBalanceOver() throws Exception {
        // Journal row 70 leaves account 2 in org 1 with a balance of 500 − 120 = 380, which audit
        // must carry over to org 2.
        Jobs.load(String.format(BILL, "B", 2), PERIODS, "{'cas_bankjournal': [{'id': 70, 'org': 1, 'accountbank': 2, 'currency': 1,"
                + " 'debitamount': 500, 'creditamount': 120}]}");
        Jobs.ok(Jobs.op("am_management_transfer", "submit", "80"));
        String report = Jobs.start("op", "am_management_transfer", "audit", "80");
        assertTrue(report.contains("changeManageRight[am_accountbank, 1, am, [2], 2, false]"), report);
        assertTrue(report.contains("assign[bd_accountbanks, 2, am, [2], [1], true]"), report);
        DynamicObject acct = Jobs.get("am_accountbank", 2);
        assertEquals(2, acct.getLong("company.id"));
        assertEquals(2, acct.getLong("useorg.id"));
        assertEquals("C", acct.getDynamicObjectCollection("transferentry").get(0).getString("transferbillstatus"));
        // The pay row in org 1 credits 380 in period 7, and the receive row in org 2 debits 380 in
        // period 8.
        DynamicObject pay = find(70, 1);
        DynamicObject receive = find(70, 2);
        assertEquals(0, new BigDecimal("380").compareTo(pay.getBigDecimal("creditamount")));
        assertEquals(7, pay.getLong("period.id"));
        assertEquals(0, new BigDecimal("380").compareTo(receive.getBigDecimal("debitamount")));
        assertEquals(8, receive.getLong("period.id"));
        assertEquals("余额结转", receive.getString("description"));
        // 日记账与单据都按审核当天（转让日期）记
        Date transferDate = Jobs.get("am_management_transfer", 80).getDate("transferdate");
        // The transfer date is now later than the loaded 2026-03-10. The pay journal's bizdate and
        // the account's transfer row must equal it exactly.
        assertTrue(transferDate.after(Values.toDate("2026-03-10")));
        assertEquals(transferDate, pay.getDate("bizdate"));
        assertEquals(transferDate, acct.getDynamicObjectCollection("transferentry").get(0).getDate("transferdate"));
        assertEquals(1, Jobs.all("am_acctbanklog").size());
        // After the transfer, only org 2 as the creating org may freeze the account.
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "freeze", "2", "createOrg=1")).contains("只有创建组织才能冻结"));
        Jobs.ok(Jobs.op("am_accountbank", "freeze", "2", "createOrg=2"));
    }

    @Test
    void auditWritesNoJournalWithoutPeriodsOrBalance() {
        // The first load has no periods, so only row 70 remains. The second load has periods but
        // no journal, so the balance is zero and nothing is written.
        Jobs.load(String.format(BILL, "B", 2), "{'cas_bankjournal': [{'id': 70, 'org': 1, 'accountbank': 2, 'currency': 1, 'debitamount': 5}]}");
        Jobs.ok(Jobs.op("am_management_transfer", "audit", "80"));
        assertEquals(1, Jobs.all("cas_bankjournal").size(), "no periods: no journal");
        Jobs.load(String.format(BILL, "B", 2), PERIODS);
        Jobs.ok(Jobs.op("am_management_transfer", "audit", "80"));
        assertTrue(Jobs.all("cas_bankjournal").isEmpty(), "zero balance: no journal");
    }

    @Test
    void deleteRemovesTheTransferRow() {
        Jobs.load(String.format(BILL, "A", 2));
        Jobs.ok(Jobs.op("am_management_transfer", "submit", "80"));
        Jobs.ok(Jobs.op("am_management_transfer", "delete", "80"));
        DynamicObject acct = Jobs.get("am_accountbank", 2);
        assertTrue(acct.getDynamicObjectCollection("transferentry").isEmpty());
        assertTrue(acct.getDynamicObjectCollection("transfervieworgentry").isEmpty());
        assertTrue(Jobs.get("am_management_transfer", 80) == null);
        // 同一原组织的另一张转让单还在时，原组织的查看分录保留
        Jobs.load(String.format(BILL, "A", 2), "{'am_management_transfer': [{'id': 81, 'billno': 'ZR002', 'billstatus': 'A',"
                + " 'accountbank': 2, 'originorg': 1, 'targetorg': 2}]}");
        // Bill 81 shares origin org 1 with the submitted bill 80, so deleting 81 must keep org 1's
        // view-org row.
        Jobs.ok(Jobs.op("am_management_transfer", "submit", "80"));
        Jobs.ok(Jobs.op("am_management_transfer", "delete", "81"));
        assertEquals(1, Jobs.get("am_accountbank", 2).getDynamicObjectCollection("transfervieworgentry").get(0).getLong("transfervieworg.id"));
    }

    /**
     * The Long primary key is unboxed for the != test. If no row matches, orElseThrow throws
     * NoSuchElementException and the test fails.
     */
    private static DynamicObject find(long notId, long orgId) {
        return Jobs.all("cas_bankjournal").stream().filter(j -> (Long) j.getPkValue() != notId && j.getLong("org.id") == orgId)
                .findFirst().orElseThrow();
    }
}
