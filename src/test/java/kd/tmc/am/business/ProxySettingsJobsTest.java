/*
 * Covers proxy-inquiry accounts (uniqueness, enable, sync with its lock), link-pay relations,
 * strategies, inner-account strategy settings and dormant settings. Each test loads base.json with
 * its own rows through Jobs, runs operations by Jobs.op or through Start, and checks error text,
 * stored flags, recorded outside calls or table rows. Outside holds both the calls that were sent
 * and the rule sets, and the sync test reads and changes the mutex state through
 * MutexServiceHelper.
 */
package kd.tmc.am.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import devkit.Outside;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.fbp.common.helper.MutexServiceHelper;

/** Proxy-inquiry accounts and their bank-enterprise sync, and the settings. */
class ProxySettingsJobsTest {

    /**
     * Account 2 has proxyinquiry among its bank functions and two currencies, while account 3 has
     * only query. Proxy rows 50 and 51 hang on account 2 with currencies 1 and 2, and row 52 on
     * account 3 with currency 1.
     */
    private static final String PROXY = "{'am_accountbank': [{'id': 2, 'number': '6002', 'bankaccountnumber': '6002', 'company': 1,"
            + " 'bank': 1, 'bebankfunc': ',query,proxyinquiry,', 'currency': [1, 2]},"
            + " {'id': 3, 'number': '6003', 'bankaccountnumber': '6003', 'company': 1, 'bank': 1, 'bebankfunc': ',query,'}],"
            + " 'am_proxyinquiryaccount': [{'id': 50, 'org': 1, 'bankacct': 2, 'bank': 1, 'currency': 1, 'proxyinquiryaccount': 'P1', 'enable': '1', 'status': 'C'},"
            + " {'id': 51, 'org': 1, 'bankacct': 2, 'bank': 1, 'currency': 2, 'proxyinquiryaccount': 'P2', 'enable': '1', 'status': 'C'},"
            + " {'id': 52, 'org': 1, 'bankacct': 3, 'bank': 1, 'currency': 1, 'proxyinquiryaccount': 'P3', 'enable': '1', 'status': 'C'}]}";

    @Test
    void saveAllowsOneUsableProxyAccountPerAccountAndCurrency() {
        // Row 53 repeats account 2 with currency 1, which enabled row 50 already uses, so its
        // error names account 6002. Row 52 is the only one for account 3 with currency 1 and
        // saves.
        Jobs.load(PROXY, "{'am_proxyinquiryaccount': [{'id': 53, 'bankacct': 2, 'currency': 1, 'proxyinquiryaccount': 'P9', 'enable': '1'}]}");
        assertTrue(Jobs.errors(Jobs.op("am_proxyinquiryaccount", "save", "53")).contains("6002"));
        Jobs.ok(Jobs.op("am_proxyinquiryaccount", "save", "52"));
    }

    @Test
    void enableSetsTheFlag() {
        // Row 53 starts with enable "0", and after the enable operation getBoolean reads it as
        // true.
        Jobs.load(PROXY, "{'am_proxyinquiryaccount': [{'id': 53, 'bankacct': 3, 'currency': 2, 'proxyinquiryaccount': 'P9', 'enable': '0'}]}");
        Jobs.ok(Jobs.op("am_proxyinquiryaccount", "enable", "53"));
        assertTrue(Jobs.get("am_proxyinquiryaccount", 53).getBoolean("enable"));
    }

    @Test
    void syncSendsTheAccountsAndMarksThemSynced() throws Exception {
        Jobs.load(PROXY);
        String report = Jobs.start("op", "am_proxyinquiryaccount", "sync", "50");
        // Only pk 50 is selected, yet the request must carry both P1 and P2, because sync sends
        // every proxy row of the selected row's bank account.
        assertTrue(report.contains("success=true pks=[50]"), report);
        // From here on the assertions look only at the text after the service path. If the path is
        // missing, indexOf returns -1 and substring throws.
        String request = report.substring(report.indexOf("/kapi/app/aqap/aqap_service"));
        assertTrue(request.contains("\"parentAcct\":\"6002\""), request);
        assertTrue(request.contains("\"accNo\":\"P1\"") && request.contains("\"accNo\":\"P2\""), request);
        assertTrue(request.contains("\"swiftCode\":\"ICBKCNBJ\""), request);
        assertTrue(request.contains("bankcate=1"), request);
        assertTrue(Jobs.get("am_proxyinquiryaccount", 50).getBoolean("issync"));
        // Row 51 was not selected but shares account 2, so it is marked as synced too. Row 52 on
        // account 3 stays unsynced.
        assertTrue(Jobs.get("am_proxyinquiryaccount", 51).getBoolean("issync"), "every row of the synced account");
        assertFalse(Jobs.get("am_proxyinquiryaccount", 52).getBoolean("issync"));
    }

    @Test
    void syncRefusesAnAccountWithoutProxyInquiryAndReportsLockedRows() {
        Jobs.load(PROXY);
        // Row 52's account 3 lacks proxyinquiry in its bank functions, so the error names 6003.
        assertTrue(Jobs.errors(Jobs.op("am_proxyinquiryaccount", "sync", "52")).contains("6003"));
        List<String> ids = Arrays.asList("50");
        // The test takes the same mutex the sync uses on id 50, so the operation finds the row
        // locked. It then fails with an error starting "50:" and sends nothing.
        MutexServiceHelper.batchRequest(ids, "am_proxyinquiryaccount", "syncMappedAcct");
        try {
            OperationResult result = Jobs.op("am_proxyinquiryaccount", "sync", "50");
            assertFalse(result.isSuccess());
            assertTrue(Jobs.errors(result).startsWith("50:"), Jobs.errors(result));
            assertTrue(Outside.calls().isEmpty(), "nothing was sent");
        } finally {
            // The lock is released in finally so that a failed assertion cannot leave id 50 locked
            // for later tests.
            MutexServiceHelper.batchRelease(ids, "am_proxyinquiryaccount", "syncMappedAcct");
        }
    }

    @Test
    void linkPayRelationRules() {
        // The template takes the text of the entry rows. Relation 60 is rebuilt with different
        // rows for each case.
        String relation = "{'am_linkpayrelation': [{'id': 60, 'number': 'L1', 'currency': 1, 'acctpaymodel': '1', 'enable': '1',"
                + " 'entryentity': [%s]}]}";
        // Account 2 under parent 1 as the default row saves. Using account 2 as its own parent is
        // refused, and two rows for account 2 (parents 1 and 3) with no default are not saved
        // either.
        Jobs.load(String.format(relation, "{'e_account': 2, 'e_parentacct': 1, 'e_default': true}"));
        Jobs.ok(Jobs.op("am_linkpayrelation", "save", "60"));
        Jobs.load(String.format(relation, "{'e_account': 2, 'e_parentacct': 2, 'e_default': true}"));
        assertTrue(Jobs.errors(Jobs.op("am_linkpayrelation", "save", "60")).contains("不能相同"));
        Jobs.load(String.format(relation, "{'e_account': 2, 'e_parentacct': 1}, {'e_account': 2, 'e_parentacct': 3}"));
        assertFalse(Jobs.op("am_linkpayrelation", "save", "60").isSuccess());
        // Relation 61 with the same currency 1 already uses account 2, so saving 60 is refused
        // with an error naming 6002.
        Jobs.load(String.format(relation, "{'e_account': 2, 'e_parentacct': 1, 'e_default': true}"),
                "{'am_linkpayrelation': [{'id': 61, 'number': 'L2', 'currency': 1, 'acctpaymodel': '1', 'enable': '1',"
                + " 'entryentity': [{'e_account': 2, 'e_parentacct': 1, 'e_default': true}]}]}");
        assertTrue(Jobs.errors(Jobs.op("am_linkpayrelation", "save", "60")).contains("6002"));
        // 同批两个支付关系（不同币种）各用同一账户一行
        Jobs.load(String.format(relation, "{'e_account': 2, 'e_parentacct': 1}"),
                "{'am_linkpayrelation': [{'id': 61, 'number': 'L2', 'currency': 2, 'acctpaymodel': '1', 'enable': '1',"
                + " 'entryentity': [{'e_account': 2, 'e_parentacct': 1}]}]}");
        // When the two relations have different currencies, saving both in one batch with the same
        // account passes.
        Jobs.ok(Jobs.op("am_linkpayrelation", "save", "60,61"));
    }

    @Test
    void strategySaveRulesAndStatus() {
        // The template slot takes the limit fields of strategy 65. Strategy 66 is added separately
        // in each case.
        String strategy = "{'am_strategy': [{'id': 65, 'number': 'CL01', 'name': '限额策略', 'status': 'A', %s}]}";
        Jobs.load(String.format(strategy, "'ispaylimit': true, 'limitwayentry': [{'limitway': 'single', 'limitamount': 1000}]"),
                "{'am_strategy': [{'id': 66, 'number': 'CL02', 'name': '余额策略', 'status': 'A'}]}");
        // Both strategies save together, and saving moves each status from A to C.
        Jobs.ok(Jobs.op("am_strategy", "save", "65,66"));
        assertEquals("C", Jobs.get("am_strategy", 65).getString("status"));
        assertEquals("C", Jobs.get("am_strategy", 66).getString("status"));
        // A limit-way row with no amount makes the save fail.
        Jobs.load(String.format(strategy, "'ispaylimit': true, 'limitwayentry': [{'limitway': 'single'}]"));
        assertFalse(Jobs.op("am_strategy", "save", "65").isSuccess());
        // Strategy 66 turns on the pay limit with no limit-way rows and gets the error. Strategy
        // 65, which has no limit, is in the same batch.
        Jobs.load(String.format(strategy, "'ispaylimit': false"), "{'am_strategy': [{'id': 66, 'number': 'CL02', 'name': '余额策略',"
                + " 'status': 'A', 'ispaylimit': true}]}");
        assertTrue(Jobs.errors(Jobs.op("am_strategy", "save", "65,66")).contains("开启账户支付限额后需维护详细的限定方式"));
        // Strategy 64 already uses the name of 65, so saving 65 reports a duplicate name that
        // names CL01.
        Jobs.load(String.format(strategy, "'ispaylimit': true"),
                "{'am_strategy': [{'id': 64, 'number': 'CL00', 'name': '限额策略'}]}");
        String errors = Jobs.errors(Jobs.op("am_strategy", "save", "65"));
        assertTrue(errors.contains("CL01：\"名称\"，已存在"), errors);
    }

    @Test
    void innerStrategySettingSaveRegisterAndUnregister() throws Exception {
        // Entity 1 is cas_paybill and entity 2 am_changeapply. Setting 70, disabled, checks submit
        // and audit on entity 1 with a property and a check field taken from the two slots.
        // Setting 71, enabled, checks pay on the same entity.
        String setting = "{'bos_entityobject': [{'id': 1, 'number': 'cas_paybill'}, {'id': 2, 'number': 'am_changeapply'}],"
                + " 'ifm_strategysetting': [{'id': 70, 'bizbill': 1, 'checkop': ',submit,audit', 'inneracctpropval': '%s',"
                + " 'inneracctpropname': '付款账户', 'checkfieldval': '%s', 'enable': '0'},"
                + " {'id': 71, 'bizbill': 1, 'checkop': ',pay', 'inneracctpropval': 'payeracctbank', 'enable': '1'}]}";
        Jobs.load(String.format(setting, "payeracctbank", "amount"));
        Jobs.ok(Jobs.op("ifm_strategysetting", "save", "70"));
        // payeebanknum is refused as an account property that is neither a bank nor an inner
        // account.
        Jobs.load(String.format(setting, "payeebanknum", "amount"));
        assertTrue(Jobs.errors(Jobs.op("ifm_strategysetting", "save", "70")).contains("非银行账户或内部账户"));
        // Setting 70 is moved to am_changeapply with an entry-level account property while the
        // check field stays "amount", which brings the same-entry error.
        Jobs.load(String.format(setting, "payeracctbank", "amount").replace("'bizbill': 1, 'checkop': ',submit", "'bizbill': 2, 'checkop': ',submit")
                .replace("'payeracctbank', 'inneracctpropname'", "'entryentity2.e_accountbank', 'inneracctpropname'"));
        assertTrue(Jobs.errors(Jobs.op("ifm_strategysetting", "save", "70")).contains("同一个分录"));
        // Setting 70 now checks pay with an empty check field while setting 71 is already enabled
        // for pay, so the error names the pay operation.
        Jobs.load(String.format(setting, "payeracctbank", "").replace("',submit,audit'", "',pay'"));
        assertTrue(Jobs.errors(Jobs.op("ifm_strategysetting", "save", "70")).contains("校验操作“pay”的启用策略"));

        Jobs.load(String.format(setting, "payeracctbank", "amount"));
        // Enabling 70 through Start registers its two operations as the innerstrategy rule set of
        // cas_paybill.
        assertTrue(Jobs.start("op", "ifm_strategysetting", "enable", "70")
                .contains("rule set cas_paybill/innerstrategy: [audit, submit]"));
        // "pay" is added by hand to show that disabling 70 removes only its own operations and
        // leaves the others in the rule set.
        Outside.ruleSets().get("cas_paybill/innerstrategy").add("pay");
        String report = Jobs.start("op", "ifm_strategysetting", "disable", "70");
        assertTrue(report.contains("rule set cas_paybill/innerstrategy: [pay]"), report);
    }

    @Test
    void dormantSettingsAreWrittenToTheTable() {
        Jobs.load("{'am_dormantset': [{'id': 75, 'tradecount': 3, 'datarange': 'custom', 'startdate': '2026-01-01', 'enddate': '2026-02-01'}]}");
        Jobs.ok(Jobs.op("am_dormantset", "save", "75"));
        // Reads the first row, since this test writes only one dormant setting.
        Map<String, Object> row = DB.query("select ftradecount, fdatarange from t_am_dormantset").get(0);
        assertEquals(3, ((Number) row.get("ftradecount")).intValue());
        // The custom range is stored as "custom" followed by two numbers, each after an '&'.
        assertTrue(row.get("fdatarange").toString().matches("custom&\\d+&\\d+"), row.toString());
    }
}
