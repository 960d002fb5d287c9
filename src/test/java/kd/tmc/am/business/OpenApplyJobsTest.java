/*
 * Checks the account-opening application's save, submit, audit, unsubmit, pushinner and review
 * operations. Every test writes bill 10 from one template and sometimes adds parameter, bank or
 * second-bill rows. It then runs operations through Jobs and asserts on the error text or on the
 * stored status and records. Each Jobs.load rebuilds the data from base.json, so a later load
 * inside a test drops the extra rows of the earlier one.
 */
package kd.tmc.am.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** Account-opening applications (am_accopenbill). */
class OpenApplyJobsTest {

    /**
     * The template slots are, in order, billstatus, bank, finorgtype and acctstyle. The bank slot
     * is unquoted, so it is filled with a numeric id.
     */
    private static final String BILL = "{'am_accopenbill': [{'id': 10, 'billno': 'KH001', 'billstatus': '%s', 'company': 1, 'openorg': 1,"
            + " 'bank': %s, 'finorgtype': '%s', 'bankaccountnumber': '6010', 'acctname': '新账户', 'acctstyle': '%s',"
            + " 'opendate': '2025-06-01', 'manager': 1, 'managecurrency': 1, 'muiticurrency': [1], 'defaultcurrency': 1,"
            + " 'issetbankinterface': true, 'bankinterface': 'icbc', 'bebankfunc': ',query,pay,'}]}";

    /**
     * Fills the template with bank id 1 and finorgtype "0".
     */
    private static String bill(String status, String acctstyle) {
        return String.format(BILL, status, "1", "0", acctstyle);
    }

    /**
     * Fills the template with bank id 2, finorgtype "1" and a general account style, for the
     * settlement-centre cases.
     */
    private static String innerBill(String status) {
        return String.format(BILL, status, "2", "1", "general");
    }

    @Test
    void saveChecksAHandledApplication() {
        // The first save passes with a general account. The reload turns the same bill into a
        // basic account with account number 6001 and a far-future open date, and one save is
        // expected to report all three errors together rather than stopping at the first.
        Jobs.load(bill("H", "general"));
        Jobs.ok(Jobs.op("am_accopenbill", "save", "10"));
        Jobs.load(bill("H", "basic").replace("'6010'", "'6001'").replace("'opendate': '2025-06-01'", "'opendate': '2099-01-01'"));
        String errors = Jobs.errors(Jobs.op("am_accopenbill", "save", "10"));
        assertTrue(errors.contains("银行账号已存在"), errors);
        assertTrue(errors.contains("开户日期不能晚于今天"), errors);
        assertTrue(errors.contains("该公司已存在基本存款账户"), errors);
    }

    @Test
    void saveRefusesDirectOpeningUnderAm001AndAVirtualBankWithoutTheFlag() {
        // The AM001 parameter row for org 1 is appended, while bank row id 1 replaces the base row
        // and gets bank_cate 2 and finorgtype 1, so one save hits both rules.
        Jobs.load(bill("A", "general"), "{'parameters': [{'app': 'am', 'org': 1, 'key': 'AM001', 'value': '0'}],"
                + " 'bd_finorginfo': [{'id': 1, 'number': 'B01', 'name': '虚拟行', 'finorgtype': 1, 'bank_cate': 2, 'country': 1}]}");
        String errors = Jobs.errors(Jobs.op("am_accopenbill", "save", "10"));
        assertTrue(errors.contains("不允许直接开户"), errors);
        assertTrue(errors.contains("虚拟"), errors);
    }

    @Test
    void submitAllowsOneBasicApplicationPerCompany() {
        // Bill 11, submitted with the same company and basic style, blocks submitting bill 10 as
        // basic. The second load brings back only bill 10 as general, which submits and moves from
        // A to B.
        Jobs.load(bill("A", "basic"), "{'am_accopenbill': [{'id': 11, 'billno': 'KH002', 'billstatus': 'B', 'company': 1, 'acctstyle': 'basic'}]}");
        assertTrue(Jobs.errors(Jobs.op("am_accopenbill", "submit", "10")).contains("基本存款账户"));
        Jobs.load(bill("A", "general"));
        Jobs.ok(Jobs.op("am_accopenbill", "submit", "10"));
        assertEquals("B", Jobs.get("am_accopenbill", 10).getString("billstatus"));
    }

    @Test
    void submitNeedsAnOpenedSettlementCentre() {
        // Bank 2 is overridden as a settlement centre (finorgtype 2) without the settings the rule
        // looks for. Next, bill 10 gets bank 0 and bill 11 has no bank, and the batch submit of
        // both must still report the AM001 refusal.
        Jobs.load(innerBill("A"), "{'bd_finorginfo': [{'id': 2, 'number': 'S01', 'name': '未开通结算中心', 'finorgtype': 2}]}");
        assertTrue(Jobs.errors(Jobs.op("am_accopenbill", "submit", "10")).contains("结算中心"));
        Jobs.load(innerBill("A").replace("'bank': 2", "'bank': 0"), "{'parameters': [{'app': 'am', 'org': 1, 'key': 'AM001', 'value': '0'}],"
                + " 'am_accopenbill': [{'id': 11, 'billno': 'KH002', 'billstatus': 'A', 'company': 1, 'finorgtype': '0'}]}");
        String errors = Jobs.errors(Jobs.op("am_accopenbill", "submit", "10,11"));
        assertTrue(errors.contains("不允许直接开户"), "a bill without bank does not stop the batch: " + errors);
    }

    @Test
    void auditPushesTheInnerApplicationAndUnsubmitChecksIt() {
        // With ifm_001 true, auditing pushes an inner acceptance bill that carries the account
        // number and is linked back to bill 10.
        Jobs.load(innerBill("B"), "{'parameters': [{'app': 'ifm', 'org': 1, 'key': 'ifm_001', 'value': true}]}");
        Jobs.ok(Jobs.op("am_accopenbill", "audit", "10"));
        assertEquals("C", Jobs.get("am_accopenbill", 10).getString("billstatus"));
        DynamicObject inner = Jobs.all("ifm_accountacceptancebill").get(0);
        assertEquals("6010", inner.getString("bankaccountnumber"));
        assertEquals(inner.getPkValue(), kd.tmc.am.common.helper.AmBotpHelper.getTargetBill("am_accopenbill", 10L, "ifm_accountacceptancebill"));

        // Once the pushed inner bill is saved as submitted (B), unsubmitting the source
        // application is refused.
        inner.set("billstatus", "B");
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{inner});
        assertTrue(Jobs.errors(Jobs.op("am_accopenbill", "unsubmit", "10")).contains("不允许操作撤销"));
    }

    @Test
    void auditRollsBackWhenThePushFails() {
        // Without the ifm_001 parameter the push fails. The audit then reports failure, leaves
        // status D and stores no inner bill.
        Jobs.load(innerBill("B"));
        assertFalse(Jobs.op("am_accopenbill", "audit", "10").isSuccess(), "no ifm_001 parameter: the push fails");
        assertEquals("D", Jobs.get("am_accopenbill", 10).getString("billstatus"), "handlerException marks it 开户审核中");
        assertTrue(Jobs.all("ifm_accountacceptancebill").isEmpty());
    }

    @Test
    void pushInnerChoosesTheRuleByIfm001() {
        // With ifm_001 false the pushinner operation still creates exactly one inner bill.
        Jobs.load(innerBill("C"), "{'parameters': [{'app': 'ifm', 'org': 1, 'key': 'ifm_001', 'value': false}]}");
        Jobs.ok(Jobs.op("am_accopenbill", "pushinner", "10"));
        assertEquals(1, Jobs.all("ifm_accountacceptancebill").size());
    }

    @Test
    void reviewGeneratesTheAccountAndSyncsIt() throws Exception {
        Jobs.load(bill("C", "general"));
        // Going through Start rather than Jobs.op gives a report that also lists the account sync
        // call.
        String report = Jobs.start("op", "am_accopenbill", "review", "10");
        assertTrue(report.contains("success=true"), report);
        // The generated account is taken as the third am_accountbank record in Store order.
        DynamicObject acct = Jobs.all("am_accountbank").get(2);
        assertEquals("6010", acct.getString("bankaccountnumber"));
        assertEquals("normal", acct.getString("acctstatus"));
        assertEquals(10, acct.getLong("sourcebillid"));
        assertTrue(report.contains("syncAccount[" + acct.getPkValue() + " 6010, delete=false]"), report);
    }

    @Test
    void reviewNeedsOneAuditedApplication() {
        // A submitted (B) bill is not yet audited, so review is refused.
        Jobs.load(bill("B", "general"));
        assertTrue(Jobs.errors(Jobs.op("am_accopenbill", "review", "10")).contains("只有已审核的开户申请单"));
    }
}
