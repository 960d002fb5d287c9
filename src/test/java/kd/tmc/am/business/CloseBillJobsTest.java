/*
 * Account-close bills are run through save, savedetail, show, submit, unsubmit and audit, and the
 * test checks the bill's account and any linked inner account, proxy record and pushed acceptance
 * bill. Fixtures come from BILL, usually through the bill helper. Operations run through Jobs.op,
 * or through Jobs.start with "op" when the printed report is also inspected. Submit moves an
 * account to closing, unsubmit moves it back, and audit closes it. For settlement-centre accounts
 * (finorgtype '1'), audit also pushes an acceptance bill that unsubmit later removes.
 */
package kd.tmc.am.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Account-close bills (am_acctclosebill). */
class CloseBillJobsTest {

    /**
     * The three %s are the bill status, the account id (inserted unquoted, as a number) and the
     * close date as text.
     */
    private static final String BILL = "{'am_acctclosebill': [{'id': 30, 'billno': 'XH001', 'billstatus': '%s', 'accountbank': %s,"
            + " 'closedate': '%s', 'closereason': '撤销账户'}]}";

    /**
     * The close date is fixed at 2026-01-05 for tests where the date itself is not under test.
     */
    private static String bill(String status, int acct) {
        return String.format(BILL, status, acct, "2026-01-05");
    }

    @Test
    void saveChecksTheAccountAndAnotherOpenBill() {
        Jobs.load(bill("A", 2));
        Jobs.ok(Jobs.op("am_acctclosebill", "save", "30"));
        // A second saved bill, 31, exists for the same account, and account 2 is frozen. Both
        // messages must appear in one error text, so save reports every failed check.
        Jobs.load(bill("A", 2), "{'am_acctclosebill': [{'id': 31, 'billno': 'XH002', 'billstatus': 'A', 'accountbank': 2}],"
                + " 'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'acctstatus': 'freeze'}]}");
        String errors = Jobs.errors(Jobs.op("am_acctclosebill", "save", "30"));
        assertTrue(errors.contains("已存在暂存的销户申请单"), errors);
        assertTrue(errors.contains("账户状态为冻结"), errors);
        // An empty close date is refused on save even for a bill in status 'H'.
        Jobs.load(String.format(BILL, "H", 2, ""));
        assertTrue(Jobs.errors(Jobs.op("am_acctclosebill", "save", "30")).contains("销户日期不能为空"));
    }

    @Test
    void closeDetailDateMustBeBeforeToday() {
        // A close date of 2099-01-01 fails the savedetail rule that the date must be before today.
        // The helper's fixed date is then accepted.
        Jobs.load(String.format(BILL, "H", 2, "2099-01-01"));
        assertTrue(Jobs.errors(Jobs.op("am_acctclosebill", "savedetail", "30")).contains("销户日期必须早于今天"));
        Jobs.load(bill("H", 2));
        Jobs.ok(Jobs.op("am_acctclosebill", "savedetail", "30"));
    }

    @Test
    void showTakesOneBill() {
        Jobs.load(bill("A", 2), "{'am_acctclosebill': [{'id': 31, 'billno': 'XH002', 'billstatus': 'A', 'accountbank': 1}]}");
        // show accepts a single bill only. Passing two ids is refused as a batch operation.
        assertTrue(Jobs.errors(Jobs.op("am_acctclosebill", "show", "30,31")).contains("不支持批量操作"));
        Jobs.ok(Jobs.op("am_acctclosebill", "show", "30"));
    }

    @Test
    void submitThenUnsubmitMovesTheAccountThroughClosing() {
        // Account 2 is linked to inner account 90, so submit and unsubmit must carry the status
        // change over to the inner account as well.
        Jobs.load(bill("A", 2), "{'ifm_inneracct': [{'id': 90, 'number': 'N1', 'acctstatus': 'normal'}],"
                + " 'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'acctstatus': 'normal', 'inneracct': 90}]}");
        Jobs.ok(Jobs.op("am_acctclosebill", "submit", "30"));
        assertEquals("closing", Jobs.get("am_accountbank", 2).getString("acctstatus"));
        assertEquals("closing", Jobs.get("ifm_inneracct", 90).getString("acctstatus"));
        Jobs.ok(Jobs.op("am_acctclosebill", "unsubmit", "30"));
        assertEquals("normal", Jobs.get("am_accountbank", 2).getString("acctstatus"));
        assertEquals("normal", Jobs.get("ifm_inneracct", 90).getString("acctstatus"));
    }

    @Test
    void submitIsRefusedWhileFundsAreRestricted() {
        // An audited restricted-funds record on account 2 still has 100 unrestricted. The submit
        // error names that record by its billno, SX001.
        Jobs.load(bill("A", 2), "{'am_restrictedfundsmanager': [{'id': 60, 'billno': 'SX001', 'billstatus': 'C',"
                + " 'businesstype': '1', 'bankacct': 2, 'unrestrictedamt': 100}]}");
        assertTrue(Jobs.errors(Jobs.op("am_acctclosebill", "submit", "30")).contains("存在未解除的受限资金SX001"));
    }

    @Test
    void auditClosesTheAccount() throws Exception {
        Jobs.load(bill("B", 2), "{'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'finorgtype': '0',"
                + " 'acctstatus': 'closing', 'currency': [1]}],"
                + " 'am_proxyinquiryaccount': [{'id': 50, 'bankacct': 2, 'currency': 1, 'status': 'C', 'enable': true}]}");
        // Jobs.start with "op" runs the audit and returns a text report. The test reads both the
        // success flag and the outbound calls from that report.
        String report = Jobs.start("op", "am_acctclosebill", "audit", "30");
        assertTrue(report.contains("success=true"), report);
        assertEquals("closed", Jobs.get("am_accountbank", 2).getString("acctstatus"));
        assertEquals("撤销账户", Jobs.get("am_accountbank", 2).getString("closereason"));
        // The proxy inquiry record of the closed account moves from status 'C' to 'A'.
        assertEquals("A", Jobs.get("am_proxyinquiryaccount", 50).getString("status"));
        // The report must show eleTicDirConSetSync being called with the account key
        // am_accountbank#2 and the action delete.
        assertTrue(report.contains("eleTicDirConSetSync[[am_accountbank#2], delete]"), report);
        // Account 2 has finorgtype '0', so no acceptance bill may be pushed.
        assertTrue(Jobs.all("ifm_accountacceptancebill").isEmpty(), "only settlement-centre accounts are pushed");
    }

    @Test
    void auditOfASettlementCentreAccountPushesTheInnerBillAndUnsubmitRemovesIt() {
        // Account 4 has finorgtype '1', which marks a settlement-centre account. Audit therefore
        // pushes an acceptance bill carrying the same account number, 6004.
        Jobs.load(bill("B", 4), "{'am_accountbank': [{'id': 4, 'bankaccountnumber': '6004', 'company': 1, 'bank': 2,"
                + " 'finorgtype': '1', 'acctstatus': 'closing'}]}");
        Jobs.ok(Jobs.op("am_acctclosebill", "audit", "30"));
        assertEquals("6004", Jobs.all("ifm_accountacceptancebill").get(0).getString("bankaccountnumber"));
        // Unsubmit on the audited bill deletes the pushed bill together with its botp_link rows.
        Jobs.ok(Jobs.op("am_acctclosebill", "unsubmit", "30"));
        assertTrue(Jobs.all("ifm_accountacceptancebill").isEmpty());
        assertTrue(Jobs.all("botp_link").isEmpty());
    }

    @Test
    void unsubmitIsRefusedWhenTheInnerBillIsSubmitted() {
        // The acceptance bill for 6004 is already in status 'B', so unsubmit of close bill 30 must
        // fail.
        Jobs.load(bill("B", 4), "{'am_accountbank': [{'id': 4, 'bankaccountnumber': '6004', 'company': 1, 'finorgtype': '1',"
                + " 'acctstatus': 'closing'}], 'ifm_accountacceptancebill': [{'id': 95, 'bankaccountnumber': '6004', 'billstatus': 'B'}]}");
        assertFalse(Jobs.op("am_acctclosebill", "unsubmit", "30").isSuccess());
    }
}
