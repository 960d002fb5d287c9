/*
 * Audits management-transfer bills. For each bill, process builds balance-carryover bank journals,
 * moves management of the bill's account from the origin org to the target org, then has the
 * target org assign the account back to the origin org; either platform call failing throws at
 * once. It then reloads the affected accounts, sets their company and use org to the target org,
 * clears the default flags, stamps the matching transfer entry and saves them. The journals are
 * then saved in a new transaction. The reloaded accounts stay in a field for afterProcess, which
 * writes the change log.
 */
package kd.tmc.am.business.opservice.bankacct.management;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bd.service.AssignService;
import kd.bos.bd.service.ChangeManageRightService;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.common.enums.AccountBankLogEnum;
import kd.tmc.am.common.helper.AcctBankLogHelper;
import kd.tmc.am.common.helper.PeriodHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.CasBusinessHelper;
import kd.tmc.fbp.common.helper.CodeRuleHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 管理权转让审核
 */
public class BankAcctManageTransferAuditService extends AbstractTmcBizOppService {
    private static Log LOGGER = LogFactory.getLog(BankAcctManageTransferAuditService.class);

    private static final String F_BASE_DATA_ID = "fbasedataid";
    private static final String ID = "id";
    private static final String APP_ID = "am";
    /**
     * Written by process and read by afterProcess, so both must run on the same instance in that
     * order.
     */
    private DynamicObject[] accounts;


    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("accountbank");
        selector.add("originorg");
        selector.add("targetorg");
        selector.add("billno");
        selector.add("transferdate");
        selector.add("billstatus");
        selector.add("transferreason");
        selector.add("transferor");
        selector.add("transferdate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> bankJournalList = new ArrayList<>(10);
        /*
         * 转让操作由主数据完成：
         * 管理权由原组织转给目标组织：kd.bos.bd.service.ChangeManageRightService
         * 再由目标组织把账户分配给原组织：kd.bos.bd.service.AssignService
         * */
        for (DynamicObject data: dataEntities) {
            DynamicObject dataAccount = data.getDynamicObject("accountbank");
            DynamicObject originOrg = data.getDynamicObject("originorg");
            DynamicObject targetOrg = data.getDynamicObject("targetorg");
            // The transfer date must be set before createBankJournalList runs, because the
            // journals' dates and period lookups read it from the bill.
            data.set("transferdate", DateUtils.getCurrentDate()); // 设置转让日期
            bankJournalList.addAll(createBankJournalList(data));
            Set<Long> dataIdSet = new HashSet<>(8);
            dataIdSet.add(dataAccount.getLong(ID));
            ChangeManageRightService service = new ChangeManageRightService();
            // ChangeManageRightService boolean是否移除分配给原业务单元分配的数据
            BaseDataResponse changeResponse = service.changeManageRight(
                    "am_accountbank",
                    originOrg.getLong(ID),
                    APP_ID,
                    dataIdSet,
                    targetOrg.getLong(ID),
                    false
            );
            // A failed management change throws before the assign step, and later bills in the
            // array are not processed.
            if (!changeResponse.isSuccess()) {
                throw new KDBizException(changeResponse.getErrorMsg());
            }
            Set<Long> orgIdSet = new HashSet<>(8);
            orgIdSet.add(originOrg.getLong(ID));
            // Assignment is made as the target org, which now manages the account, giving the
            // origin org use of it again. Note that this call uses the bd_accountbanks entity,
            // while the change used am_accountbank.
            BaseDataResponse assignResponse = new AssignService("bd_accountbanks").assign(
                    targetOrg.getLong(ID),
                    APP_ID,
                    dataIdSet,
                    orgIdSet,
                    true
            );
            if (!assignResponse.isSuccess()) {
                throw new KDBizException(assignResponse.getErrorMsg());
            }
        }
        // A set, so that several bills for one account load that account only once.
        Set<Object> accountIdSet = Arrays.stream(dataEntities).map(
                data -> data.getDynamicObject("accountbank").getPkValue()
        ).collect(Collectors.toSet());
        accounts = BusinessDataServiceHelper.load(
                accountIdSet.toArray(),
                MetadataServiceHelper.getDataEntityType("am_accountbank")
        );
        // On duplicate keys the merge keeps the first entry instead of throwing.
        Map<Object, DynamicObject> idAndAccountMap = Arrays.stream(accounts).collect(
                Collectors.toMap(DataEntityBase::getPkValue, Function.identity(), (a, b) -> a)
        );
        for (DynamicObject data: dataEntities) {
            DynamicObject dataAccount = data.getDynamicObject("accountbank");
            // Bills sharing an account update the same loaded object, so the last such bill's
            // target org ends up as company and use org.
            DynamicObject account = idAndAccountMap.get(dataAccount.getPkValue());
            DynamicObject targetOrg = data.getDynamicObject("targetorg");
            String billNo = data.getString("billno");
            // 转让之后，接收方的银行账号的组织、使用组织均为接收方组织
            account.set("company", targetOrg);
            account.set("useorg", targetOrg);
            account.set("isdefaultrec", false); // 默认收款账号 False
            account.set("isdefaultpay", false); // 默认付款账号 False
            DynamicObjectCollection transferEntries = account.getDynamicObjectCollection("transferentry");
            // Only the first transfer entry whose bill number equals this bill's number is
            // updated. If none matches, the entries stay as they are.
            if (EmptyUtil.isNoEmpty(transferEntries) && transferEntries.stream().anyMatch(e ->
                    StringUtils.equals(e.getString("transferbillno"), billNo))) {
                DynamicObject transferEntry = transferEntries.stream()
                        .filter(e -> StringUtils.equals(e.getString("transferbillno"), billNo))
                        .findFirst()
                        .get();
                // Copies the date set earlier in this method and the bill's status as loaded into
                // the entry.
                transferEntry.set("transferdate", data.getDate("transferdate"));
                transferEntry.set("transferbillstatus", data.getString("billstatus"));
            }
        }
        // Accounts are saved once, after every bill has been applied to them.
        SaveServiceHelper.save(accounts);
        // Journals are saved in a separate new transaction. On failure only that transaction is
        // marked for rollback, and the exception is rethrown to the caller.
        try (TXHandle tx = TX.requiresNew()){
            try {
                if (EmptyUtil.isNoEmpty(bankJournalList)) {
                    SaveServiceHelper.save(bankJournalList.toArray(new DynamicObject[0]));
                }
            } catch (Exception e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    /**
     * Writes an ACCOUNT_SAVE change log for the accounts from process. Any failure is logged and
     * turned into a KDException carrying a localized message.
     */
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        try {
            // Skipped when process loaded no accounts or has not run on this instance.
            if (EmptyUtil.isNoEmpty(accounts)) {
                // 记录变更日志
                AcctBankLogHelper.getInstance().addAcctBankLogByDynamic(accounts, AccountBankLogEnum.ACCOUNT_SAVE.getValue());
            }
        } catch (Exception e) {
            LOGGER.error(
                    "记录银行变更日志失败，不影响本次管理权转让操作，但是需要重新保存该银行账户。",
                    e
            );
            throw new KDException(BosErrorCode.systemError,
                    ResManager.loadKDString(
                            "记录银行变更日志失败，不影响本次管理权转让操作，但是需要重新保存该银行账户。",
                            "BankAcctManageTransferAuditService_02",
                            "tmc-am-business",
                            new Object[0]
                    )
            );
        }
    }

    /**
     * For each currency of the bill's account, gets the origin org's balance and, when EmptyUtil
     * reports it non-empty, adds a pay journal for the origin org and a receive journal for the
     * target org. Returns an empty list when either org has no period for the transfer date.
     */
    private List<DynamicObject> createBankJournalList(DynamicObject transferData) {
        List<DynamicObject> journalList = new ArrayList<>(10);
        DynamicObject bankAccount = transferData.getDynamicObject("accountbank");
        DynamicObject originOrg = transferData.getDynamicObject("originorg");
        DynamicObject targetOrg = transferData.getDynamicObject("targetorg");
        long bankAccountId = bankAccount.getLong(ID);
        DynamicObjectCollection currencies = bankAccount.getDynamicObjectCollection("currency");
        Date transferDate = transferData.getDate("transferdate");
        // Periods are resolved per org for the same date, so each journal lands in its own org's
        // period.
        Long originPeriodId = PeriodHelper.getPeriodId(originOrg.getLong(ID), transferDate);
        Long targetPeriodId = PeriodHelper.getPeriodId(targetOrg.getLong(ID), transferDate);
        if (EmptyUtil.isEmpty(originPeriodId) || EmptyUtil.isEmpty(targetPeriodId)) {
            LOGGER.error(
                    "没有维护期间数据：原组织：{}，原组织期间：{}，目标组织：{}，目标组织期间：{}",
                    originOrg.getLong(ID),
                    originPeriodId,
                    targetOrg.getLong(ID),
                    targetPeriodId
            );
            // Missing periods are only logged, so the audit still goes on without any carryover
            // journals.
            return journalList;
        }

        // 每个币别的余额生成原组织付出、目标组织收入两条日记账
        if (EmptyUtil.isNoEmpty(currencies)) {
            currencies.forEach(dy -> {
                DynamicObject currency = dy.getDynamicObject(F_BASE_DATA_ID);
                // The balance is read from the cash module for the origin org, this account and
                // this currency.
                BigDecimal balance = CasBusinessHelper.getBalanceFormCas(
                        originOrg.getLong(ID), bankAccountId, currency.getLong(ID)
                );
                if (EmptyUtil.isNoEmpty(balance)) {
                    DynamicObject payJournalInfo = createJournalInfo(
                            transferData,
                            currency,
                            balance,
                            true,
                            originPeriodId
                    );
                    DynamicObject recJournalInfo = createJournalInfo(
                            transferData,
                            currency,
                            balance,
                            false,
                            targetPeriodId
                    );
                    journalList.add(payJournalInfo);
                    journalList.add(recJournalInfo);
                }
            });
        }
        return journalList;
    }

    /**
     * Builds one unsaved cas_bankjournal whose amounts mirror between the two sides. Example: a
     * balance of 500 gives the origin credit 500 and debit 0, and the target debit 500 and credit
     * 0. A balance of -200 gives the origin debit 200 and the target credit 200.
     */
    private DynamicObject createJournalInfo(DynamicObject transferData,
            DynamicObject currency,
            BigDecimal balance,
            boolean payTo,
            Long periodId) {
        DynamicObject bankAccount = transferData.getDynamicObject("accountbank");
        Date transferDate = transferData.getDate("transferdate");
        DynamicObject originOrg = transferData.getDynamicObject("originorg");
        DynamicObject targetOrg = transferData.getDynamicObject("targetorg");
        String desc = ResManager.loadKDString("余额结转", "BankAcctManageTransferAuditService_01", "tmc-am-business", new Object[0]);
        // Zero is not positive, so a zero balance puts 0 on the pay side's debit and the receive
        // side's credit.
        boolean positive = balance.compareTo(Constants.ZERO) > 0;
        DynamicObject journalInfo = BusinessDataServiceHelper.newDynamicObject("cas_bankjournal");
        journalInfo.set("bizdate", transferDate);
        journalInfo.set("bookdate", transferDate);
        if (payTo) {
            journalInfo.set("org", originOrg);
            journalInfo.set("oppunit", targetOrg.getString("name"));
            journalInfo.set("creditamount", positive ? balance.abs() : BigDecimal.ZERO);
            journalInfo.set("debitamount", positive ? BigDecimal.ZERO : balance.abs());
        } else {
            journalInfo.set("org", targetOrg);
            journalInfo.set("oppunit", originOrg.getString("name"));
            journalInfo.set("creditamount", positive ? BigDecimal.ZERO : balance.abs());
            journalInfo.set("debitamount", positive ? balance.abs() : BigDecimal.ZERO);
        }
        journalInfo.set("period", periodId);
        journalInfo.set("description", desc);
        // Exchange rate 1, with the base currency set to the journal currency itself.
        journalInfo.set("exchangerate", BigDecimal.ONE);
        journalInfo.set("oppbank", bankAccount.getDynamicObject("bank").getString("name"));
        journalInfo.set("oppacctnumber", bankAccount.getString("bankaccountnumber"));
        journalInfo.set("ischeck", true);
        journalInfo.set("datasource", "balancectrans");
        journalInfo.set("source", "6");
        journalInfo.set("currency", currency.getPkValue());
        journalInfo.set("basecurrency", currency.getPkValue());
        // The number comes from the cas_bankjournal coding rule under the origin org for both
        // sides. It is generated after the other fields are set, and the filled object is passed
        // in.
        String billNo = CodeRuleHelper.generateNumber(
                "cas_bankjournal",
                journalInfo,
                originOrg.getPkValue().toString(),
                null
        );
        journalInfo.set("billno", billNo);
        // Account and open org are stored as primary keys, and both sides use the origin org as
        // open org.
        journalInfo.set("accountbank", bankAccount.getPkValue());
        journalInfo.set("openorg", originOrg.getPkValue());
        return journalInfo;
    }
}
