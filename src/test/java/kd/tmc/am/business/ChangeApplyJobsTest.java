/*
 * Account change applications are driven through save, submit, unsubmit and audit, and the test
 * then checks the account records that change; a last test checks that only one configuration
 * record may be kept. Each test fills APPLY with a bill status and a list of change rows and loads
 * it with Jobs.load. It then runs an operation through Jobs.op, which takes an entity name, an
 * operation key and a comma-separated id list. Success is asserted with Jobs.ok, and refusals are
 * checked by searching the text from Jobs.errors. The apply targets accounts 1 and 2 unless a test
 * rewrites that part of the string. Those two accounts are never defined in a fixture here, so the
 * tests rely on them existing in what Jobs.load provides.
 */
package kd.tmc.am.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import devkit.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Account change applications (am_changeapply) and their configuration. */
class ChangeApplyJobsTest {

    /**
     * Template for apply 40. The first %s is the bill status: 'A' is used before submission, 'B'
     * for a bill awaiting audit or unsubmit, and an audit is expected to end at 'C' or 'H'. The
     * second %s is the inside of the entryentity change list, so an empty string gives a bill with
     * no change rows. Tests that need fewer accounts edit the literal entryentity2 text with
     * replace, so that text must stay exactly as written here.
     */
    private static final String APPLY = "{'am_changeapply': [{'id': 40, 'billno': 'BG001', 'billstatus': '%s', 'applydate': '2026-01-01',"
            + " 'applyuser': 1, 'entryentity': [%s], 'entryentity2': [{'e_accountbank': 1}, {'e_accountbank': 2}]}]}";
    /**
     * Four valid change rows: a free-text name, a date given as text, a multi-select currency list
     * and a single base-data reference typed by e_basedatatype. Save must accept them, and the
     * audit test expects every one to appear on both accounts.
     */
    private static final String CHANGES = "{'e_changefield': 'acctname', 'e_afterchange': '新户名'},"
            + " {'e_changefield': 'opendate', 'e_afterchange': '2024-05-06'},"
            + " {'e_changefield': 'currency', 'e_currency': [2]},"
            + " {'e_changefield': 'defaultcurrency', 'e_basedatatype': 'bd_currency', 'e_basedata': 2}";

    @Test
    void saveRefusesARepeatedFieldAndNonNumericDecimals() {
        Jobs.load(String.format(APPLY, "A", CHANGES));
        Jobs.ok(Jobs.op("am_changeapply", "save", "40"));
        // Two rows change acctname, so the save must fail with the duplicate-field message even
        // though each row is valid on its own.
        Jobs.load(String.format(APPLY, "A", "{'e_changefield': 'acctname', 'e_afterchange': 'x'},"
                + " {'e_changefield': 'acctname', 'e_afterchange': 'y'}"));
        assertTrue(Jobs.errors(Jobs.op("am_changeapply", "save", "40")).contains("不能重复"));
        // The value 'abc' is not numeric. The test only requires that the error names the field
        // depositrate, and passes the full error text as the failure message.
        Jobs.load(String.format(APPLY, "A", "{'e_changefield': 'depositrate', 'e_afterchange': 'abc'}"));
        String errors = Jobs.errors(Jobs.op("am_changeapply", "save", "40"));
        assertTrue(errors.contains("depositrate"), errors);
        // The value 120 parses as a number but falls outside the range [0,100], which the message
        // quotes literally.
        Jobs.load(String.format(APPLY, "A", "{'e_changefield': 'depositrate', 'e_afterchange': '120'}"));
        assertTrue(Jobs.errors(Jobs.op("am_changeapply", "save", "40")).contains("[0,100]"));
    }

    @Test
    void saveRequiresInterfaceAndFunctionsWhenTheInterfaceIsSwitchedOn() {
        // Turning issetbankinterface on without also supplying an interface and bank functions
        // must produce both complaints in a single error text, so the save checks both rules and
        // does not stop at the first.
        Jobs.load(String.format(APPLY, "A", "{'e_changefield': 'issetbankinterface', 'e_afterchange': 'true'}"));
        String errors = Jobs.errors(Jobs.op("am_changeapply", "save", "40"));
        assertTrue(errors.contains("银企接口") && errors.contains("银企功能"), errors);
    }

    @Test
    void submitAndUnsubmitMoveTheAccountsThroughChanging() {
        // Submit moves every account listed in entryentity2 to changing. After unsubmit, only
        // account 2 is checked for its return to normal.
        Jobs.load(String.format(APPLY, "A", CHANGES));
        Jobs.ok(Jobs.op("am_changeapply", "submit", "40"));
        assertEquals("changing", Jobs.get("am_accountbank", 1).getString("acctstatus"));
        assertEquals("changing", Jobs.get("am_accountbank", 2).getString("acctstatus"));
        Jobs.ok(Jobs.op("am_changeapply", "unsubmit", "40"));
        assertEquals("normal", Jobs.get("am_accountbank", 2).getString("acctstatus"));
    }

    @Test
    void unsubmitIsRefusedForEveryBillWhoseInnerBillIsSubmitted() {
        // Status 'B' and only account 4 are used, so unsubmit is the operation under test.
        String apply = String.format(APPLY, "B", CHANGES).replace("{'e_accountbank': 1}, {'e_accountbank': 2}", "{'e_accountbank': 4}");
        // Bills 40 and 41 both point at account 4. Account 4 has finorgtype '1', and an acceptance
        // bill with the same bank account number is already in status 'B'.
        Jobs.load(apply, apply.replace("'id': 40, 'billno': 'BG001'", "'id': 41, 'billno': 'BG002'"),
                "{'am_accountbank': [{'id': 4, 'bankaccountnumber': '6004', 'company': 1, 'finorgtype': '1', 'acctstatus': 'changing'}],"
                + " 'ifm_accountacceptancebill': [{'id': 95, 'bankaccountnumber': '6004', 'billstatus': 'B'}]}");
        // Both ids go through one unsubmit call. An empty success list shows that the refusal is
        // applied per bill, and not only to the first bill.
        OperationResult result = Jobs.op("am_changeapply", "unsubmit", "40,41");
        assertTrue(result.getSuccessPkIds().isEmpty(), Jobs.errors(result));
    }

    @Test
    void submitNeedsAtLeastOneChangeAndTheProxyFunctionForProxyFields() {
        // An empty change list fails on submit with the "at least one" message, although the
        // equivalent save is not tested.
        Jobs.load(String.format(APPLY, "A", ""));
        assertTrue(Jobs.errors(Jobs.op("am_changeapply", "submit", "40")).contains("至少"));
        // Changing proxyinquiryaccount on accounts that have no proxy-inquiry function in
        // bebankfunc is refused at submit.
        Jobs.load(String.format(APPLY, "A", "{'e_changefield': 'proxyinquiryaccount', 'e_afterchange': 'P1'}"));
        assertTrue(Jobs.errors(Jobs.op("am_changeapply", "submit", "40")).contains("含有【代理查询】时才能变更"));
        // 清空代理查询账户/币种时，所有账户的另一项须同为空
        String proxyAccounts = "{'am_accountbank': [{'id': 1, 'bankaccountnumber': '6001', 'bebankfunc': ',proxyinquiry,',"
                + " 'proxycurrency': 1, 'proxyinquiryaccount': 'P1'}, {'id': 2, 'bankaccountnumber': '6002', 'bebankfunc': ',proxyinquiry,'}]}";
        // Setting proxyinquiryaccount to empty while account 1 still holds proxycurrency 1 breaks
        // the rule that the two fields are both set or both empty.
        Jobs.load(String.format(APPLY, "A", "{'e_changefield': 'proxyinquiryaccount', 'e_afterchange': ''}"), proxyAccounts);
        assertTrue(Jobs.errors(Jobs.op("am_changeapply", "submit", "40")).contains("【代理查询币种】同时有值或者为空"));
        // A proxycurrency row with no e_basedata clears the currency. Account 1 still has proxy
        // account P1, so the same pair rule fails from the other side.
        Jobs.load(String.format(APPLY, "A", "{'e_changefield': 'proxycurrency', 'e_basedatatype': 'bd_currency'}"), proxyAccounts);
        assertTrue(Jobs.errors(Jobs.op("am_changeapply", "submit", "40")).contains("【代理查询账户】同时有值或者为空"));
    }

    @Test
    void auditWritesTheChangesToTheAccounts() {
        // Account 2 is redefined with currency [1], default currency 1 and open date 2025-03-01,
        // so the audit has to overwrite real values and not only fill blanks.
        Jobs.load(String.format(APPLY, "B", CHANGES), "{'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1,"
                + " 'createorg': 1, 'acctstatus': 'changing', 'currency': [1], 'defaultcurrency': 1, 'opendate': '2025-03-01', 'creator': 1}]}");
        Jobs.ok(Jobs.op("am_changeapply", "audit", "40"));
        for (long id : new long[]{1, 2}) {
            DynamicObject acct = Jobs.get("am_accountbank", id);
            assertEquals("新户名", acct.getString("acctname"));
            assertEquals("2024-05-06", Values.format(acct.getDate("opendate")));
            // Multi-select currency rows expose their base-data id through fbasedataid.id. The
            // expected "[2]" shows that the audit replaces the old list [1] instead of adding to
            // it.
            assertEquals("[2]", acct.getDynamicObjectCollection("currency").stream()
                    .map(r -> r.getString("fbasedataid.id")).collect(Collectors.toList()).toString());
            assertEquals("normal", acct.getString("acctstatus"));
        }
        // With no inner accounts involved, the audited apply ends at 'C'. Compare 'H' in the
        // inner-account test below.
        assertEquals("C", Jobs.get("am_changeapply", 40).getString("billstatus"));
    }

    @Test
    void auditCreatesTheProxyInquiryAccount() {
        // bebankfunc is a comma-delimited function list that includes proxyinquiry. The replace
        // removes account 1, so only account 2 gets a proxy inquiry record.
        Jobs.load(String.format(APPLY, "B", "{'e_changefield': 'bebankfunc', 'e_afterchange': ',query,proxyinquiry,'},"
                + " {'e_changefield': 'proxycurrency', 'e_basedatatype': 'bd_currency', 'e_basedata': 1},"
                + " {'e_changefield': 'proxyinquiryaccount', 'e_afterchange': 'P6001'}").replace("{'e_accountbank': 1}, ", ""));
        Jobs.ok(Jobs.op("am_changeapply", "audit", "40"));
        // The fixture has no proxy inquiry records, so the first one found is the one this audit
        // created.
        DynamicObject proxy = Jobs.all("am_proxyinquiryaccount").get(0);
        assertEquals("P6001", proxy.getString("proxyinquiryaccount"));
        assertEquals(2, proxy.getLong("bankacct.id"));
        assertEquals(1, proxy.getLong("currency.id"));
        // 去掉代理查询币种与账户（仍有代理查询功能）时删除原代理查询账户
        Jobs.load(String.format(APPLY, "B", "{'e_changefield': 'proxycurrency', 'e_basedatatype': 'bd_currency'},"
                + " {'e_changefield': 'proxyinquiryaccount', 'e_afterchange': ''}").replace("{'e_accountbank': 1}, ", ""),
                "{'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'createorg': 1, 'bank': 1, 'finorgtype': '0',"
                + " 'currency': [1], 'defaultcurrency': 1, 'creator': 1, 'acctstatus': 'changing', 'bebankfunc': ',query,proxyinquiry,', 'proxycurrency': 1, 'proxyinquiryaccount': 'P6002'}],"
                + " 'am_proxyinquiryaccount': [{'id': 50, 'bankacct': 2, 'currency': 1, 'proxyinquiryaccount': 'P6002'}]}");
        // In this second apply, account 2 keeps its proxy function but clears both proxy fields.
        // After audit, the existing record 50 must be gone.
        Jobs.ok(Jobs.op("am_changeapply", "audit", "40"));
        assertTrue(Jobs.all("am_proxyinquiryaccount").isEmpty());
    }

    @Test
    void auditPushesInnerAccounts() {
        // Only the name changes, but each account is linked to an inner account: account 2 to 90
        // and account 1 to 91.
        Jobs.load(String.format(APPLY, "B", "{'e_changefield': 'acctname', 'e_afterchange': '内部户'}"),
                "{'ifm_inneracct': [{'id': 90, 'number': 'N1', 'acctstatus': 'normal'}, {'id': 91, 'number': 'N2', 'acctstatus': 'normal'}],"
                + " 'am_accountbank': [{'id': 2, 'bankaccountnumber': '6002', 'company': 1, 'createorg': 1, 'acctstatus': 'changing',"
                + " 'inneracct': 90, 'currency': [1]}, {'id': 1, 'bankaccountnumber': '6001', 'company': 1, 'createorg': 1,"
                + " 'acctstatus': 'changing', 'inneracct': 91, 'currency': [1]}]}");
        Jobs.ok(Jobs.op("am_changeapply", "audit", "40"));
        // The audit sets both inner accounts to changing and leaves the apply at 'H' instead of
        // 'C'. It also pushes a single acceptance bill that covers both accounts.
        assertEquals("changing", Jobs.get("ifm_inneracct", 90).getString("acctstatus"));
        assertEquals("changing", Jobs.get("ifm_inneracct", 91).getString("acctstatus"));
        assertEquals("H", Jobs.get("am_changeapply", 40).getString("billstatus"));
        assertEquals(1, Jobs.all("ifm_accountacceptancebill").size());
    }

    @Test
    void auditRefusesTurningARealAccountVirtual() {
        // The bank is changed to financial org 3. The test name treats this as turning a real
        // account virtual, and the audit must refuse it.
        Jobs.load(String.format(APPLY, "B", "{'e_changefield': 'bank', 'e_basedatatype': 'bd_finorginfo', 'e_basedata': 3}"),
                "{'bd_finorginfo': [{'id': 3, 'number': 'V01', 'name': '虚拟行', 'finorgtype': 1, 'bank_cate': 2}]}");
        assertTrue(Jobs.errors(Jobs.op("am_changeapply", "audit", "40")).contains("虚"));
    }

    @Test
    void onlyOneConfigurationRecord() {
        // Records 45 and 46 both exist, so saving 46 breaks the single-configuration rule. Once
        // only 45 remains, saving it succeeds.
        Jobs.load("{'am_changeapply_config': [{'id': 45, 'billno': 'CFG1'}, {'id': 46, 'billno': 'CFG2'}]}");
        assertTrue(Jobs.errors(Jobs.op("am_changeapply_config", "save", "46")).contains("不允许维护多条配置记录"));
        Jobs.load("{'am_changeapply_config': [{'id': 45, 'billno': 'CFG1'}]}");
        Jobs.ok(Jobs.op("am_changeapply_config", "save", "45"));
    }
}
