/*
 * Covers the AmService integration methods that import financial orgs and bank accounts, and the
 * upgrade services that rewrite existing data. Service calls go through call, which sends fixture
 * text as a data map and returns a map holding the affected id under INSERT or UPDATE. Upgrades
 * run by class name through Jobs.start, and the tests read the returned report and the resulting
 * tables through DB.query. Several upgrade tests seed tables directly with DB.execute before the
 * run. The strategy upgrade is also run twice to confirm it adds no rows on the second run.
 */
package kd.tmc.am.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;

/** The integration micro-service through DispatchServiceHelper, and the data upgrades. */
class IntegrationUpgradeJobsTest {

    /**
     * Every single quote becomes a double quote so fastjson can parse the fixture into a Map.
     * Payload values therefore cannot contain an apostrophe. The map is sent under the key "data"
     * to the tmc/am AmService method, and the untyped reply is cast to a map.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(String method, String data) {
        Map<String, Object> param = new HashMap<>();
        param.put("data", JSON.parseObject(data.replace('\'', '"'), Map.class));
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("tmc", "am", "AmService", method, param);
    }

    /**
     * A bank record with id 300 and a name given as a locale map. Later tests derive variants of
     * it with replace, changing the name, the union number or topName.
     */
    private static final String BANK = "{'id': 300, 'number': 'B09', 'name': {'zh_CN': '建设银行上海分行'}, 'isBank': true,"
            + " 'isFinanceCompany': false, 'inGroup': false, 'union_number': '105290000001', 'bankName': '建设银行上海分行',"
            + " 'topName': '建设银行', 'enable': 'true', 'bankAreaType': 1, 'createtime': '2026-01-02 10:00:00.000'}";

    @Test
    void finOrgInsertCreatesTheBankCategoryThenUpdates() {
        Jobs.load("{}");
        Map<String, Object> result = call("transFinOrgDataFromEas", BANK);
        // The id comes back as some Number type, so it is compared through longValue to avoid
        // depending on Integer or Long.
        assertEquals(300L, ((Number) result.get("INSERT")).longValue(), result.toString());
        DynamicObject bank = Jobs.get("bd_finorginfo", 300);
        assertEquals("建设银行上海分行", bank.getString("name"));
        // A record with isBank true is classified as type "0". A bank category is created from
        // topName, the country defaults to CN, and with no longnumber supplied the number B09 is
        // used.
        assertEquals("0", bank.getString("finorgtype.type"));
        assertEquals("建设银行", bank.getString("bank_cate.name"));
        assertEquals("CN", bank.getString("country.number"));
        assertEquals("B09", bank.getString("longnumber"));
        // Sending the same id a second time, with only the name changed, is reported under UPDATE
        // and overwrites the name.
        Map<String, Object> again = call("transFinOrgDataFromEas", BANK.replace("建设银行上海分行'}", "建行上海分行'}"));
        assertEquals(300L, ((Number) again.get("UPDATE")).longValue(), again.toString());
        assertEquals("建行上海分行", Jobs.get("bd_finorginfo", 300).getString("name"));
    }

    @Test
    void finOrgInGroupBuildsTheParentChainAndFindsTheCategoryByUnionNumber() {
        Jobs.load("{}");
        // The longnumber TOP!MID!S09 has three parts, so the org gets level 3. Its parent chain is
        // MID, then TOP, and org 3 is linked.
        call("transFinOrgDataFromEas", "{'id': 301, 'number': 'S09', 'name': {'zh_CN': '财务中心'}, 'isBank': false,"
                + " 'isFinanceCompany': false, 'inGroup': true, 'longnumber': 'TOP!MID!S09', 'is_leaf': true, 'org': 3, 'enable': 'true'}");
        DynamicObject org = Jobs.get("bd_finorginfo", 301);
        assertEquals(3, org.getInt("level"));
        assertEquals("MID", org.getString("parent.number"));
        assertEquals("TOP", org.getDynamicObject("parent").getString("parent.number"));
        assertEquals(3, org.getLong("org.id"));
        Jobs.load("{'bd_bankcgsetting': [{'id': 1, 'number': '102', 'name': '工商银行', 'type_code': '102'}]}");
        // The topName is changed to 工行, so the match cannot come from the top name. The union
        // number begins with 102, the same as category 1's number and type_code, and category 1 is
        // the one expected.
        call("transFinOrgDataFromEas", BANK.replace("105290000001", "102290000009").replace("'topName': '建设银行'", "'topName': '工行'"));
        assertEquals(1, Jobs.get("bd_finorginfo", 300).getLong("bank_cate.id"));
    }

    @Test
    void integrationChecksItsParameters() {
        Jobs.load("{}");
        // Each refused payload raises KDBizException with a message that names the missing item:
        // the id, the number, or a currency for an account that lacks one.
        assertTrue(assertThrows(KDBizException.class, () -> call("transFinOrgDataFromEas", "{'number': 'X'}")).getMessage().contains("id"));
        assertTrue(assertThrows(KDBizException.class, () -> call("transBankAccountDataFromEas", "{'id': 5}")).getMessage().contains("number"));
        assertTrue(assertThrows(KDBizException.class, () -> call("transBankAccountDataFromEas", "{'id': 400, 'number': '6400'}"))
                .getMessage().contains("币"));
    }

    /**
     * A full account payload. It has a single currency id, and its bebankfunc is a plain comma
     * list with no leading or trailing commas.
     */
    private static final String ACCOUNT = "{'id': 400, 'number': '6400', 'name': '导入户', 'bankaccountnumber': '6400', 'acctname': '导入户',"
            + " 'company': 1, 'createorg': 1, 'org': 1, 'openorg': 1, 'bank': 1, 'currency': 1, 'defaultcurrency': 1,"
            + " 'acctstyle': 'general', 'acctstatus': 'normal', 'opendate': '2025-01-01', 'issetbankinterface': false,"
            + " 'bebankfunc': 'query,proxyinquiry', 'ctrlstrategy': '2'}";

    @Test
    void bankAccountInsertThenUpdateWithTheBankFunctionRows() {
        Jobs.load("{}");
        Map<String, Object> result = call("transBankAccountDataFromEas", ACCOUNT);
        assertEquals(400L, ((Number) result.get("INSERT")).longValue(), result.toString());
        DynamicObject acct = Jobs.get("am_accountbank", 400);
        assertEquals(1, acct.getLong("company.id"));
        assertEquals(1, acct.getDynamicObjectCollection("currency").get(0).getLong("fbasedataid.id"));
        // With issetbankinterface false, the insert creates no bank-function rows.
        assertTrue(acct.getDynamicObjectCollection("entry").isEmpty());
        // An interface is set directly and stored through devkit.Store before the update, so that
        // enabling issetbankinterface has an interface to work with.
        acct.set("bankinterface", "icbc");
        devkit.Store.save(acct);
        Map<String, Object> again = call("transBankAccountDataFromEas", ACCOUNT.replace("'acctname': '导入户'", "'acctname': '导入户2'")
                .replace("'issetbankinterface': false", "'issetbankinterface': true"));
        assertEquals(400L, ((Number) again.get("UPDATE")).longValue());
        acct = Jobs.get("am_accountbank", 400);
        assertEquals("导入户2", acct.getString("acctname"));
        // After the update, the enabled function rows follow the order of the bebankfunc list:
        // query, then proxyinquiry.
        assertEquals("[query, proxyinquiry]", acct.getDynamicObjectCollection("entry").stream().filter(f -> f.getBoolean("e_enable"))
                .map(f -> f.getString("e_bankfunction")).collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    void acctNameUpgradeFillsMissingNames() throws Exception {
        // Account 2 has an empty name and open org 2. The upgrade must fill it, and account 1 must
        // end up with its own expected name.
        Jobs.load("{'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'openorg': 2, 'acctname': ''}]}");
        String report = Jobs.start("upgrade", "kd.tmc.am.business.upgrade.AcctNameUpgradeService");
        assertTrue(report.contains("SUCCESS"), report);
        assertEquals("子公司", Jobs.get("am_accountbank", 2).getString("acctname"));
        assertEquals("基本户", Jobs.get("am_accountbank", 1).getString("acctname"));
    }

    @Test
    void bankFunctionUpgradeRebuildsTheRowsAndTheList() throws Exception {
        Jobs.load("{'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'opendate': '2025-03-01',"
                + " 'issetbankinterface': true, 'bebankfunc': ',pay,receipt,'}]}");
        // A leftover list row for account 9 is inserted so the test can show that the upgrade
        // rebuilds the whole list.
        DB.execute(null, "insert into t_am_bankfunclist values (1, 9, 'pay', null)");
        String report = Jobs.start("upgrade", "kd.tmc.am.business.service.upgrade.BankFunkListUpgradeService");
        assertTrue(report.contains("SUCCESS"), report);
        List<DynamicObject> funcs = Jobs.get("am_accountbank", 2).getDynamicObjectCollection("entry");
        // The account gets five function rows. The list table then holds only account 2's pay and
        // receipt entries, which means the row for account 9 is gone.
        assertEquals(5, funcs.size());
        List<Map<String, Object>> rows = DB.query("select faccountbankid, fbankfunction from t_am_bankfunclist order by fbankfunction");
        assertEquals("[{faccountbankid=2, fbankfunction=pay}, {faccountbankid=2, fbankfunction=receipt}]", rows.toString());
    }

    @Test
    void innerAcctUpgradeClassifiesSettlementCentreAccounts() throws Exception {
        // Account 4 has finorgtype '1' and inner account 90. It must be classified 'I' with
        // settlement org 3, while account 1 keeps an empty classification.
        Jobs.load("{'ifm_inneracct': [{'id': 90, 'number': 'N1'}], 'am_accountbank': [{'id': 4, 'bankaccountnumber': '6004',"
                + " 'company': 1, 'bank': 2, 'finorgtype': '1', 'inneracct': 90}]}");
        assertTrue(Jobs.start("upgrade", "kd.tmc.am.business.service.upgrade.InnerAcctUpgradeService").contains("SUCCESS"));
        assertEquals("I", Jobs.get("am_accountbank", 4).getString("acctclassify"));
        assertEquals(3, Jobs.get("am_accountbank", 4).getLong("scorg.id"));
        assertEquals("", Jobs.get("am_accountbank", 1).getString("acctclassify"));
    }

    @Test
    void innerStrategySettingsAreMigrated() throws Exception {
        Jobs.load("{}");
        // Only the first source row has a creation time. Both rows must still be copied with the
        // same fid, fnumber and fcheckop.
        DB.execute(null, "insert into t_ifm_strategysetting (fid, fnumber, fcheckop, fcreatetime) values (1, 'S1', ',submit', '2026-01-01 00:00:00')");
        DB.execute(null, "insert into t_ifm_strategysetting (fid, fnumber, fcheckop) values (2, 'S2', ',pay')");
        String report = Jobs.start("upgrade", "kd.tmc.ifm.business.service.upgrade.InnerStrategySetUpgradeService");
        assertTrue(report.contains("success=true"), report);
        assertEquals("[{fid=1, fnumber=S1, fcheckop=,submit}, {fid=2, fnumber=S2, fcheckop=,pay}]",
                DB.query("select fid, fnumber, fcheckop from t_am_inacctstrasetting order by fid").toString());
        // 超过一批（5000行）时全部迁移
        DB.execute(null, "delete from t_am_inacctstrasetting");
        // system_range produces 5000 rows with ids 3 to 5002. Together with rows 1 and 2, the
        // upgrade must copy 5002 rows.
        DB.execute(null, "insert into t_ifm_strategysetting (fid, fnumber) select x + 2, 'S' || x from system_range(1, 5000)");
        Jobs.start("upgrade", "kd.tmc.ifm.business.service.upgrade.InnerStrategySetUpgradeService");
        assertEquals(5002, DB.query("select fid from t_am_inacctstrasetting").size());
    }

    @Test
    void strategyOperationsAreMigrated() throws Exception {
        Jobs.load("{}");
        // Inner strategy 1 has an entry that points at setting 77, whose check operation and name
        // must be copied onto that entry.
        DB.execute(null, "insert into t_am_strategy (fid, fisinnerstrategy) values (1, '1')");
        DB.execute(null, "insert into t_am_strategy_e (fid, fentryid, fbillstrategyid) values (1, 11, 77)");
        DB.execute(null, "insert into t_am_inacctstrasetting (fid, fcheckop, fcheckopname) values (77, ',pay,', '付款')");
        // Non-inner strategy 2 has the submit, over-strategy, limit-strategy and pay-limit flags
        // set and pay turned off. These flags produce 7 submit entry rows and 15 limit rows, and
        // no keep rows.
        DB.execute(null, "insert into t_am_strategy (fid, fisinnerstrategy, fissubmit, fispay, fisoverstrgy, fislimitstrgy, fispaylimit)"
                + " values (2, '0', '1', '0', '1', '1', '1')");
        String report = Jobs.start("upgrade", "kd.tmc.ifm.business.service.upgrade.StrategyOpUpService");
        assertTrue(report.contains("success=true"), report);
        assertEquals("[{fcheckopprop=,pay,, fcheckopname=付款}]",
                DB.query("select fcheckopprop, fcheckopname from t_am_strategy_e where fid = 1").toString());
        assertEquals(7, DB.query("select * from t_am_strategy_e where fid = 2 and fcheckopprop = ',submit,'").size(), "over-strategy submit ops");
        assertEquals(15, DB.query("select * from t_am_strategy_limitentry where fid = 2").size(), "limit submit ops");
        assertTrue(DB.query("select * from t_am_strategy_keepentry").isEmpty(), "no balance limit");
        // Running the upgrade a second time leaves the limit rows at 15.
        Jobs.start("upgrade", "kd.tmc.ifm.business.service.upgrade.StrategyOpUpService");
        assertEquals(15, DB.query("select * from t_am_strategy_limitentry where fid = 2").size(), "not inserted twice");
    }
}
