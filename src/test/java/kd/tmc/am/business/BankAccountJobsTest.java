/*
 * Drives am_accountbank operations end to end through the Jobs fixture: each test loads data, runs
 * an operation by name on comma-separated ids, and checks the OperationResult, the error text,
 * stored fields or a report of outbound calls. Jobs.load takes single-quoted JSON whose input key
 * holds the edited record, while other keys seed tables or parameters. Jobs.start returns a report
 * text listing outbound calls and deletions. Options such as createOrg=2 or isneedvalidate=false
 * follow the ids as key=value strings.
 */
package kd.tmc.am.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;

/** Bank-account jobs through the operation engine. */
class BankAccountJobsTest {

    /**
     * Template for editing account 2 of company 1, opened 2025-03-01, with currencies 1 and 2 and
     * default 1; %s takes extra fields. Callers drop its leading brace with substring(1) to append
     * it after another object's entries, making one object with both keys.
     */
    private static final String EDIT_2 = "{'input': {'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'acctname': '一般户改',"
            + " 'company': 1, 'createorg': 1, 'bank': 1, 'finorgtype': '0', 'acctstyle': 'general', 'acctstatus': 'normal',"
            + " 'currency': [1, 2], 'defaultcurrency': 1, 'opendate': '2025-03-01', 'creator': 1, %s}]}}";

    @Test
    void saveSyncsTheAccount() throws Exception {
        // Default pay is on, plus bank interface icbc with functions query and pay; bebankfunc is
        // a comma-wrapped list.
        Jobs.load(String.format(EDIT_2, "'isdefaultpay': true, 'issetbankinterface': true, 'bankinterface': 'icbc',"
                + " 'bebankfunc': ',query,pay,'"));
        String report = Jobs.start("op", "am_accountbank", "save", "2");
        assertTrue(report.contains("success=true"), report);
        assertEquals("一般户改", Jobs.get("am_accountbank", 2).getString("acctname"));
        // The two currencies in the edit make save set ismulcurrency.
        assertTrue(Jobs.get("am_accountbank", 2).getBoolean("ismulcurrency"));
        assertTrue(Jobs.get("am_accountbank", 2).getBoolean("isdefaultpay"));
        // With the interface flag on, the bank sync is an update (delete=false), and
        // eleTicDirConSetSync is reported with save.
        assertTrue(report.contains("syncAccount[2 6002, delete=false]"), report);
        assertTrue(report.contains("eleTicDirConSetSync[[am_accountbank#2], save]"), report);
    }

    @Test
    void saveAllowsOneDefaultPayAccountPerCompany() {
        // Account 1 of the same company is already the default pay account, so saving account 2 as
        // default pay fails with a message naming 6001.
        Jobs.load("{'am_accountbank': [{'id': 1, 'bankaccountnumber': '6001', 'company': 1, 'createorg': 1, 'acctstyle': 'basic',"
                + " 'acctstatus': 'normal', 'isdefaultpay': true, 'currency': [1], 'defaultcurrency': 1}],"
                + String.format(EDIT_2, "'isdefaultpay': true").substring(1));
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "save", "2")).contains("该公司已存在默认付款账户6001"));
        // 同公司待确认的开户申请已申请默认付款账户
        Jobs.load("{'am_accopenbill': [{'id': 20, 'billno': 'KH001', 'billstatus': 'R', 'company': 1, 'isdefaultpay': true}]}",
                String.format(EDIT_2, "'isdefaultpay': true"));
        // Bill KH001 in status R counts against account 2 even though it is a bill and not an
        // account.
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "save", "2")).contains("开户申请单KH001已申请默认付款账户"));
    }

    @Test
    void saveRejectsBadInput() {
        // The close date 2024-01-01 precedes opendate 2025-03-01, and the appended defaultcurrency
        // 0 follows the template's 1; the second assertion relies on that later 0 being the value
        // read.
        Jobs.load(String.format(EDIT_2, "'closedatef': '2024-01-01', 'defaultcurrency': 0"));
        String errors = Jobs.errors(Jobs.op("am_accountbank", "save", "2"));
        assertTrue(errors.contains("预计销户日期必须晚于开户日期"), errors);
        assertTrue(errors.contains("默认币种不能为空"), errors);
        // The stored name stays 一般户 rather than 一般户改, so the rejected save wrote nothing.
        assertEquals("一般户", Jobs.get("am_accountbank", 2).getString("acctname"));
        // 公司下没有其他未关闭账户时也校验代理查询币种与账号
        Jobs.load("{'am_accountbank': [{'id': 1, 'bankaccountnumber': '6001', 'company': 1, 'acctstatus': 'closed'}]}",
                String.format(EDIT_2, "'issetbankinterface': true, 'bankinterface': 'icbc', 'bebankfunc': ',query,proxyinquiry,', 'proxycurrency': 1"));
        // proxycurrency 1 without a proxy account number breaks the pairing rule.
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "save", "2")).contains("代理查询币种与代理查询账号须同时填写或同时为空"));
    }

    @Test
    void importChecksTheBankInterfaceAgainstTheBanksOptions() {
        // cmb matches none of the bank interface dropdown options on import, while icbc passes.
        Jobs.load(String.format(EDIT_2, "'issetbankinterface': true, 'bankinterface': 'cmb', 'bebankfunc': ',query,'"));
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "importdata", "2")).contains("“银企接口”匹配不到下拉选项"));
        Jobs.load(String.format(EDIT_2, "'issetbankinterface': true, 'bankinterface': 'icbc', 'bebankfunc': ',query,'"));
        Jobs.ok(Jobs.op("am_accountbank", "importdata", "2"));
    }

    @Test
    void underAm003OnlyTheChangeApplyMayChangeAnAccount() {
        // With AM003 on for org 1, a plain save fails with a message mentioning 变更, while the same
        // save flagged isfromchangeapply=true passes.
        Jobs.load("{'parameters': [{'app': 'am', 'org': 1, 'key': 'AM003', 'value': true}]}", String.format(EDIT_2, "'acctname': 'x'"));
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "save", "2")).contains("变更"));
        Jobs.ok(Jobs.op("am_accountbank", "save", "2", "isfromchangeapply=true"));
    }

    @Test
    void saveAllowsOneBasicAccountPerCompany() {
        // Turning account 2 basic collides with another basic account of company 1; setting
        // ischeckonebasic off for org 1 lets the same save through.
        Jobs.load(String.format(EDIT_2, "'acctstyle': 'basic'"));
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "save", "2")).contains("该公司已存在基本存款账户"));
        Jobs.load("{'parameters': [{'app': 'am', 'org': 1, 'key': 'ischeckonebasic', 'value': false}],"
                + String.format(EDIT_2, "'acctstyle': 'basic'").substring(1));
        assertTrue(Jobs.op("am_accountbank", "save", "2").isSuccess(), "ischeckonebasic off");
    }

    @Test
    void saveSyncDecisionFollowsTheBankInterfaceFlag() throws Exception {
        // The stored account has the interface on and the edit turns it off, so save reports a
        // sync with delete=true and clears bebankfunc to an empty string.
        Jobs.load("{'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'createorg': 1, 'acctstatus': 'normal',"
                + " 'issetbankinterface': true, 'bankinterface': 'icbc', 'bebankfunc': ',query,', 'currency': [1], 'defaultcurrency': 1}],"
                + String.format(EDIT_2, "'issetbankinterface': false").substring(1));
        String report = Jobs.start("op", "am_accountbank", "save", "2");
        assertTrue(report.contains("syncAccount[2 6002, delete=true]"), report);
        assertEquals("", Jobs.get("am_accountbank", 2).getString("bebankfunc"));
    }

    @Test
    void virtualAccountRowsMustBeFilledUniqueAndUnlinked() {
        // Account 1 already links V2 at open bank 1. The edit has an empty row, V1 twice and V2,
        // giving three errors with one-based row numbers and open bank 1 shown by name.
        Jobs.load("{'am_accountbank': [{'id': 1, 'bankaccountnumber': '6001', 'company': 1, 'acctstatus': 'normal',"
                + " 'virtualentity': [{'virtualaccount': 'V2', 'openbank': 1}]}]}",
                String.format(EDIT_2, "'virtualentity': [{'virtualaccount': ''}, {'virtualaccount': 'V1', 'openbank': 1},"
                + " {'virtualaccount': 'V1', 'openbank': 1}, {'virtualaccount': 'V2', 'openbank': 1}]"));
        String errors = Jobs.errors(Jobs.op("am_accountbank", "save", "2"));
        assertTrue(errors.contains("第1行，关联虚拟账号为空"), errors);
        assertTrue(errors.contains("虚拟账号“V1-工商银行北京分行”存在多条记录"), errors);
        assertTrue(errors.contains("第4行，虚拟账号“V2-工商银行北京分行”已被银行账号“6001”关联"), errors);
        // 未填开户行的另一个虚拟账号，本账户内不重复、也未被其他账户关联
        Jobs.load(String.format(EDIT_2, "'virtualentity': [{'virtualaccount': 'V1', 'openbank': 1}, {'virtualaccount': 'V3'}]"));
        Jobs.ok(Jobs.op("am_accountbank", "save", "2"));
    }

    @Test
    void managePermChangeCallsThePlatformForAChangedCompany() throws Exception {
        // Moving the account to company 2 calls the platform permission change with ids [2] and
        // company 2, and both company and createorg end up as 2.
        Jobs.load(String.format(EDIT_2, "'company': 2"));
        String report = Jobs.start("op", "am_accountbank", "managepermchange", "2");
        assertTrue(report.contains("managePermChange[am_accountbank, [2], 2]"), report);
        assertEquals(2, Jobs.get("am_accountbank", 2).getLong("company.id"));
        assertEquals(2, Jobs.get("am_accountbank", 2).getLong("createorg.id"));
    }

    @Test
    void deleteRemovesTheAccountAndItsProxyAccounts() throws Exception {
        // Proxy account 50 belongs to account 2, so it is deleted along with the account, and the
        // receipt setting sync runs with delete.
        Jobs.load("{'am_proxyinquiryaccount': [{'id': 50, 'bankacct': 2, 'currency': 1, 'proxyinquiryaccount': 'P1'}]}");
        String report = Jobs.start("op", "am_accountbank", "delete", "2");
        assertTrue(report.contains("deleted am_accountbank#2"), report);
        assertTrue(report.contains("deleted am_proxyinquiryaccount#50"), report);
        assertTrue(report.contains("eleTicDirConSetSync[[am_accountbank#2], delete]"), report);
    }

    @Test
    void deleteNeedsTheProcessUnderAm001() {
        // The string '1' counts as on for AM001, and isneedvalidate=false lets the delete proceed
        // anyway.
        Jobs.load("{'parameters': [{'app': 'am', 'org': 1, 'key': 'AM001', 'value': '1'}]}");
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "delete", "2")).contains("不允许直接删除"));
        Jobs.ok(Jobs.op("am_accountbank", "delete", "2", "isneedvalidate=false"));
    }

    @Test
    void freezeAndUnfreeze() {
        Jobs.load("{}");
        // Both accounts freeze in one call; the repeat freeze fails with 冻结 filled into the status
        // text, and unfreeze succeeds only once.
        Jobs.ok(Jobs.op("am_accountbank", "freeze", "1,2"));
        assertEquals("freeze", Jobs.get("am_accountbank", 2).getString("acctstatus"));
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "freeze", "2")).contains("账户状态为冻结"));
        Jobs.ok(Jobs.op("am_accountbank", "unfreeze", "2"));
        assertEquals("normal", Jobs.get("am_accountbank", 2).getString("acctstatus"));
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "unfreeze", "2")).contains("只有冻结状态的账户才能解冻"));
    }

    @Test
    void freezeChecksTheCreatingOrgAndOpenBills() {
        // createOrg=2 differs from creating org 1, and close bill 30 in status A is unaudited;
        // both errors appear in one result.
        Jobs.load("{'am_acctclosebill': [{'id': 30, 'accountbank': 2, 'billstatus': 'A'}]}");
        String errors = Jobs.errors(Jobs.op("am_accountbank", "freeze", "2", "createOrg=2"));
        assertTrue(errors.contains("只有创建组织才能冻结"), errors);
        assertTrue(errors.contains("银行账户6002存在未审核的销户申请单"), errors);
    }

    @Test
    void unfreezeKeepsOneNormalBasicAccount() {
        // Frozen basic account 3 of company 1 cannot be unfrozen, and the error mentions 基本.
        Jobs.load("{'am_accountbank': [{'id': 3, 'bankaccountnumber': '6003', 'company': 1, 'createorg': 1,"
                + " 'acctstyle': 'basic', 'acctstatus': 'freeze', 'currency': [1]}]}");
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "unfreeze", "3")).contains("基本"));
    }

    @Test
    void closeAccountAndCancelTheClose() throws Exception {
        // Account 2 has the bank interface on and an enabled proxy account 50 in status C.
        Jobs.load("{'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'acctstatus': 'normal',"
                + " 'issetbankinterface': true, 'currency': [1]}],"
                + " 'am_proxyinquiryaccount': [{'id': 50, 'bankacct': 2, 'currency': 1, 'status': 'C', 'enable': true}]}");
        // Reason and date go in as options; the sync reports delete=true, the status becomes
        // closed, the reason is stored and proxy 50 is disabled.
        String report = Jobs.start("op", "am_accountbank", "closeacct", "2", "closereason=撤销", "closedate=2026-01-05 00:00:00");
        assertTrue(report.contains("syncAccount[2 6002, delete=true]"), report);
        assertEquals("closed", Jobs.get("am_accountbank", 2).getString("acctstatus"));
        assertEquals("撤销", Jobs.get("am_accountbank", 2).getString("closereason"));
        assertFalse(Jobs.get("am_proxyinquiryaccount", 50).getBoolean("enable"));
        // Unclose restores normal status while proxy 50 keeps status C.
        Jobs.ok(Jobs.op("am_accountbank", "unclose", "2"));
        assertEquals("normal", Jobs.get("am_accountbank", 2).getString("acctstatus"));
        assertEquals("C", Jobs.get("am_proxyinquiryaccount", 50).getString("status"));
    }

    @Test
    void closeIsRefusedForABalanceOrASettlementCentreAccount() {
        // A journal debit of 10 gives account 2 a nonzero balance, and account 4 has finorgtype
        // '1'; each close is refused with its own text.
        Jobs.load("{'cas_bankjournal': [{'id': 70, 'org': 1, 'accountbank': 2, 'currency': 1, 'debitamount': 10}],"
                + " 'am_accountbank': [{'id': 4, 'bankaccountnumber': '6004', 'company': 1, 'finorgtype': '1', 'acctstatus': 'normal'}]}");
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "closeacct", "2")).contains("余额不为0"));
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "closeacct", "4")).contains("结算中心或财务公司账户"));
    }

    @Test
    void uncloseRules() {
        // With AM002 on for org 1, two ids fail as a batch and account 2 of company 1 needs the
        // process, while account 3, which has no company, is let through.
        Jobs.load("{'parameters': [{'app': 'am', 'org': 1, 'key': 'AM002', 'value': true}],"
                + " 'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'acctstatus': 'closed'}]}");
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "unclose", "1,2")).contains("不支持批量操作"));
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "unclose", "2")).contains("不允许直接取消销户"));
        Jobs.load("{'am_accountbank': [{'id': 3, 'bankaccountnumber': '6003', 'acctstatus': 'closed'}]}");
        Jobs.ok(Jobs.op("am_accountbank", "unclose", "3"));
    }

    @Test
    void assignAndUnassignChecks() {
        // Transfer bill 80 in status B blocks assigning account 1. Account 2 assigned with
        // createOrg=2 fails on both the org rule and the settlement-centre rule, and unassigning
        // it fails too.
        Jobs.load("{'am_management_transfer': [{'id': 80, 'accountbank': 1, 'billstatus': 'B'}],"
                + " 'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'createorg': 1, 'acctstatus': 'normal',"
                + " 'ctrlstrategy': '7', 'finorgtype': '1'}]}");
        assertTrue(Jobs.op("am_accountbank", "assign", "1", "createOrg=1").getAllErrorInfo().get(0).getMessage().contains("管理权转让中"));
        String errors = Jobs.errors(Jobs.op("am_accountbank", "assign", "2", "createOrg=2"));
        assertTrue(errors.contains("只有创建组织才能分配") && errors.contains("结算中心账户不允许分配"), errors);
        assertFalse(Jobs.op("am_accountbank", "unassign", "2").isSuccess());
    }

    @Test
    void precloseChecks() {
        // Change bill 40 in status B lists account 2, so preclose of 2 fails while account 1
        // passes; two ids are rejected as a batch.
        Jobs.load("{'am_changeapply': [{'id': 40, 'billstatus': 'B', 'entryentity2': [{'e_accountbank': 2}]}]}");
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "preclose", "1,2")).contains("不支持批量操作"));
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "preclose", "2")).contains("存在未审核的变更申请单"));
        Jobs.ok(Jobs.op("am_accountbank", "preclose", "1"));
    }

    @Test
    void changeChecks() {
        // Accounts 1 and 3 belong to companies 1 and 2, so changing them together fails; account 3
        // alone fails with 6003 in the text, and account 2 passes.
        Jobs.load("{'am_accountbank': [{'id': 3, 'bankaccountnumber': '6003', 'company': 2, 'createorg': 2, 'acctstatus': 'freeze'}]}");
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "change", "1,3")).contains("多个公司"));
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "change", "3")).contains("6003"));
        Jobs.ok(Jobs.op("am_accountbank", "change", "2"));
        Jobs.load("{'parameters': [{'app': 'am', 'org': 1, 'key': 'AM003', 'value': true}],"
                + " 'am_changeapply': [{'id': 40, 'billstatus': 'B', 'entryentity2': [{'e_accountbank': 2}]}]}");
        // With AM003 on and bill 40 in flight, the error is prefixed with the account number, as
        // in 6002：.
        assertTrue(Jobs.errors(Jobs.op("am_accountbank", "change", "2")).contains("6002：该账户已存在在途变更单据"));
    }

    @Test
    void manageTransferChecks() {
        // Transferring 2 with createorg=1 passes, while account 3, with ctrlstrategy '7' and no
        // createorg option, fails.
        Jobs.load("{'am_accountbank': [{'id': 3, 'bankaccountnumber': '6003', 'company': 1, 'createorg': 1, 'acctstatus': 'normal', 'ctrlstrategy': '7'}]}");
        Jobs.ok(Jobs.op("am_accountbank", "managetransfer", "2", "createorg=1"));
        assertFalse(Jobs.op("am_accountbank", "managetransfer", "3").isSuccess());
    }

    @Test
    void scheduledDownloadsCallTheCashApp() throws Exception {
        // The report shows each cash-app call: the ids and cycle 3 for journals, account 2 and
        // download_day for statements, and account 2 for the auto check.
        Jobs.load("{'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'issetbankinterface': true}]}");
        assertTrue(Jobs.start("op", "am_accountbank", "downloadjournal", "1,2", "schedule_cycle=3")
                .contains("downloadbankjournal.download[[1, 2], 3]"));
        assertTrue(Jobs.start("op", "am_accountbank", "downloadstatement", "2", "download_day=2026-12-01")
                .contains("downloadbankstatement.download[2, 2026-12-01]"));
        assertTrue(Jobs.start("op", "am_accountbank", "autocheck", "2").contains("autovcchek.autoCheck[2]"));
    }
}
