/*
 * Tests restriction and lift bills, which share the am_restrictedfundsmanager entity and differ by
 * businesstype "1" and "2". It covers save, audit and unaudit rules, the unblock push and its
 * status parameter, and the automatic lift task run through Start. It also covers deleting
 * restricted-fund types and enabling usages. Helpers build audited restriction rows from one
 * template, wrap them into the entity array, and format dates relative to today. lifts() picks out
 * the lift bills after each operation.
 */
package kd.tmc.am.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/** Restricted funds, the lift push with its convert plug-in, the scheduled task, types and usages. */
class RestrictedFundsJobsTest {

    /**
     * The slots are id, billno, bank account, estimated lift date and unrestrictedamt. Every such
     * bill is an audited type-1 restriction of 100 with automatic lift on. As the audit test
     * shows, unrestrictedamt is the amount still open for lifting, e.g. 40 minus a 30 lift leaves
     * 10.
     */
    private static final String ADD = "{'id': %d, 'billno': '%s', 'billstatus': 'C', 'businesstype': '1', 'org': 1, 'bankacct': %d,"
            + " 'restricteddate': '2026-01-01', 'isautolift': true, 'estimatedliftdate': '%s', 'restrictedamt': 100, 'unrestrictedamt': %d}";

    private static String add(long id, String billno, long acct, String liftDate, int unrestricted) {
        return String.format(ADD, id, billno, acct, liftDate, unrestricted);
    }

    /**
     * Joins the rows into one array, so a single load part carries every bill of the test.
     */
    private static String bills(String... bills) {
        return "{'am_restrictedfundsmanager': [" + String.join(", ", bills) + "]}";
    }

    /**
     * The offset is multiplied as a long, so day counts stay free of int overflow. The date uses
     * the default time zone, like today's date in the code under test.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /**
     * cbostatuslist "C" is the parameter under which pushed lift bills end audited, as the unblock
     * test checks.
     */
    private static final String AUTO = "{'parameters': [{'app': 'am', 'org': 1, 'key': 'cbostatuslist', 'value': 'C'}]}";

    @Test
    void saveRefusesAnAllRestrictedBillOnARestrictedAccount() {
        // While audited bill 60 is on account 2, a draft full restriction on the same account is
        // refused. With bill 60 alone, its own save passes.
        Jobs.load(bills(add(60, "SX001", 2, "2026-06-01", 100),
                "{'id': 61, 'billno': 'SX002', 'billstatus': 'A', 'businesstype': '1', 'bankacct': 2, 'restricteddate': '2026-02-01', 'isallrestricted': true}"));
        assertTrue(Jobs.errors(Jobs.op("am_restrictedfundsmanager", "save", "61")).contains("受限"));
        Jobs.load(bills(add(60, "SX001", 2, "2026-06-01", 100)));
        Jobs.ok(Jobs.op("am_restrictedfundsmanager", "save", "60"));
    }

    @Test
    void saveRefusesEditingWhileAnUpstreamOrDownstreamBillIsOpen() {
        // The source SX001 is set back to draft, so saving its lift bill 62 is refused for the
        // open upstream bill.
        Jobs.load(bills(add(60, "SX001", 2, "2026-06-01", 100).replace("'billstatus': 'C'", "'billstatus': 'A'"),
                "{'id': 62, 'billno': 'JC001', 'srcbillno': 'SX001', 'billstatus': 'A', 'businesstype': '2', 'bankacct': 2}"));
        assertTrue(Jobs.errors(Jobs.op("am_restrictedfundsmanager", "save", "62")).contains("上游"));
    }

    @Test
    void unblockPushesALiftBillThatIsSubmittedAndAuditedUnderCbostatusC() {
        Jobs.load(AUTO, bills(add(60, "SX001", 2, "2026-06-01", 40)));
        Jobs.ok(Jobs.op("am_restrictedfundsmanager", "unblock", "60"));
        DynamicObject lift = lifts().get(0);
        assertEquals("SX001", lift.getString("srcbillno"));
        assertEquals("C", lift.getString("billstatus"));
        // The pushed lift takes the whole open amount of 40.
        assertEquals(0, lift.getBigDecimal("thistimeunblockamt").intValue() - 40);
        // With cbostatuslist "A" instead, the pushed lift stays in draft.
        Jobs.load(bills(add(60, "SX001", 2, "2026-06-01", 40)), "{'parameters': [{'app': 'am', 'org': 1, 'key': 'cbostatuslist', 'value': 'A'}]}");
        Jobs.ok(Jobs.op("am_restrictedfundsmanager", "unblock", "60"));
        assertEquals("A", lifts().get(0).getString("billstatus"));
    }

    @Test
    void auditRefusesWhenTheSourceWasEdited() {
        // A lift of 40 against a source with only 10 still open is refused.
        Jobs.load(bills(add(60, "SX001", 2, "2026-06-01", 10),
                "{'id': 62, 'billno': 'JC001', 'srcbillno': 'SX001', 'billstatus': 'B', 'businesstype': '2', 'bankacct': 2, 'thistimeunblockamt': 40}"));
        assertTrue(Jobs.errors(Jobs.op("am_restrictedfundsmanager", "audit", "62")).contains("源单"));
    }

    @Test
    void auditingALiftWritesBackToItsSourceAndUnauditUndoesIt() {
        // %1$d reuses the id in the bill number, so lift 62 becomes JC62.
        String lift = "{'id': %d, 'billno': 'JC%1$d', 'srcbillno': 'SX001', 'billstatus': 'B', 'businesstype': '2', 'bankacct': 2,"
                + " 'restricteddate': '2026-01-01', 'thistimeunblockamt': 30}";
        String allRestricted = "{'id': 65, 'billno': 'SX005', 'billstatus': 'A', 'businesstype': '1', 'bankacct': 2, 'restricteddate': '"
                + day(0) + "', 'isallrestricted': true}";
        // Source 60 is fully restricted with 40 open, and stored lift 62 takes 30. Edited copies
        // under "input" add lift 63 for another 30 and a full restriction 65 on the same account,
        // dated today.
        Jobs.load(bills(add(60, "SX001", 2, "2026-06-01", 40).replace("'isautolift'", "'isallrestricted': true, 'isautolift'"),
                String.format(lift, 62)), "{'input': {'am_restrictedfundsmanager': [" + String.format(lift, 63) + ", " + allRestricted + "]}}");
        Jobs.ok(Jobs.op("am_restrictedfundsmanager", "audit", "62"));
        assertEquals(10, Jobs.get("am_restrictedfundsmanager", 60).getBigDecimal("unrestrictedamt").intValue());
        assertEquals(day(0), new SimpleDateFormat("yyyy-MM-dd").format(Jobs.get("am_restrictedfundsmanager", 60).getDate("actualliftdate")));
        // After the first lift only 10 is open, so the second lift of 30 is refused.
        assertTrue(Jobs.errors(Jobs.op("am_restrictedfundsmanager", "audit", "63")).contains("源单"), "only 10 is left");
        Jobs.ok(Jobs.op("am_restrictedfundsmanager", "unaudit", "62"));
        assertEquals(40, Jobs.get("am_restrictedfundsmanager", 60).getBigDecimal("unrestrictedamt").intValue());
        assertNull(Jobs.get("am_restrictedfundsmanager", 60).getDate("actualliftdate"));
        // Full restriction 65 is refused while the lift is unaudited and saves once lift 62 is
        // audited again.
        assertTrue(Jobs.errors(Jobs.op("am_restrictedfundsmanager", "save", "65")).contains("全部受限"));
        Jobs.ok(Jobs.op("am_restrictedfundsmanager", "audit", "62"));
        Jobs.ok(Jobs.op("am_restrictedfundsmanager", "save", "65"));
    }

    @Test
    void unauditOnlyTheLastLiftBill() {
        String lift = "{'id': %d, 'billno': '%s', 'srcbillno': 'SX001', 'billstatus': 'C', 'businesstype': '2', 'bankacct': 2,"
                + " 'restricteddate': '2026-01-01', 'auditdate': '%s'}";
        // Both lifts of SX001 are audited, and 63 has the later audit date, so it is the last one.
        Jobs.load(bills(add(60, "SX001", 2, "2026-06-01", 10), String.format(lift, 62, "JC001", "2026-02-01"),
                String.format(lift, 63, "JC002", "2026-03-01")));
        assertTrue(Jobs.errors(Jobs.op("am_restrictedfundsmanager", "unaudit", "62")).contains("最后"));
        Jobs.ok(Jobs.op("am_restrictedfundsmanager", "unaudit", "63"));
        // Once 63 is unaudited, lift 62 is still audited, so unauditing the source 60 is refused.
        assertTrue(Jobs.errors(Jobs.op("am_restrictedfundsmanager", "unaudit", "60")).contains("解除"));
    }

    @Test
    void theTaskLiftsTodaysDueBillsOnly() throws Exception {
        // Bills 60 and 61, on different accounts, are due today and bill 62 tomorrow, so only the
        // first two may be lifted.
        Jobs.load(AUTO, bills(add(60, "SX001", 1, day(0), 40), add(61, "SX002", 2, day(0), 30), add(62, "SX003", 2, day(1), 30)));
        String report = Jobs.start("task", "kd.tmc.am.business.task.restrictedfunds.AutoLiftRestrictedFunds");
        assertTrue(report.contains("task done"), report);
        // Sorting makes the check independent of the order in which the task created the lifts.
        assertEquals("[SX001, SX002]", lifts().stream().map(b -> b.getString("srcbillno")).sorted().collect(Collectors.toList()).toString());
        assertTrue(lifts().stream().allMatch(b -> "C".equals(b.getString("billstatus"))));
        // The second run must create no new lift, which leaves the count at 2.
        Jobs.start("task", "kd.tmc.am.business.task.restrictedfunds.AutoLiftRestrictedFunds");
        assertEquals(2, lifts().size(), "a lifted bill is not lifted again");
    }

    @Test
    void aReferencedDisabledTypeCannotBeDeleted() {
        // Type 20 is referenced by bill 60 through restrictedtype and type 21 by nothing, so only
        // 21 can be deleted.
        Jobs.load("{'am_restrictedfundstype': [{'id': 20, 'number': 'T1', 'enable': '0'}, {'id': 21, 'number': 'T2', 'enable': '0'}]}",
                bills(add(60, "SX001", 2, "2026-06-01", 10).replace("'org': 1", "'org': 1, 'restrictedtype': 20")));
        assertTrue(Jobs.errors(Jobs.op("am_restrictedfundstype", "delete", "20")).contains("引用"));
        Jobs.ok(Jobs.op("am_restrictedfundstype", "delete", "21"));
    }

    @Test
    void usageSaveAndEnable() {
        Jobs.load("{'am_restrictedfundusage': [{'id': 25, 'number': 'U1', 'enable': '0'}]}");
        Jobs.ok(Jobs.op("am_restrictedfundusage", "save", "25"));
        Jobs.ok(Jobs.op("am_restrictedfundusage", "enable", "25"));
        // The enable flag is stored as the string "1".
        assertEquals("1", Jobs.get("am_restrictedfundusage", 25).getString("enable"));
    }

    /**
     * Lift bills are told apart from restriction bills in the shared entity by businesstype "2".
     */
    private static List<DynamicObject> lifts() {
        return Jobs.all("am_restrictedfundsmanager").stream().filter(b -> "2".equals(b.getString("businesstype"))).collect(Collectors.toList());
    }
}
