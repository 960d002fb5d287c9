/*
 * Checks the virtual-account rows of a bank account, or of a change application, for blank
 * numbers, duplicates among its own rows and clashes with other accounts that are not closed. A
 * number is identified together with its opening bank when one is filled in; rows without an
 * opening bank fall back to the number alone and get a stricter check. Errors are added per row
 * with its sequence number, and a row that fails is skipped for later checks.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 银行账户-关联虚拟账户 标准校验器
 */

public class BankAcctVirtualValidator extends AbstractTmcBizOppValidator {

    /**
     * Loads the virtualentity rows with each column read per row, including virtualbankaccount,
     * which is only used for change applications.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> selector = super.preparePropertys();
        selector.add("virtualentity");
        selector.add("virtualentity.seq");
        selector.add("virtualentity.virtualaccount");
        selector.add("virtualentity.openbank");
        selector.add("virtualentity.virtualbankaccount");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // The entity being validated decides which account id is excluded from the clash query
        // further down.
        String entityKey = getEntityKey();
        for (ExtendedDataEntity bankAcctEntity : dataEntity) {
            // Per account, existEntries holds the number and bank-id pairs seen so far, and
            // existVirtualAccounts holds every non-blank number in row order, repeats included.
            Set<Pair<String, Long>> existEntries = new HashSet<>(16);
            DynamicObject bankAcct = bankAcctEntity.getDataEntity();
            Long checkBankAcctId = bankAcct.getLong("id");
            DynamicObjectCollection virtualEntity = bankAcct.getDynamicObjectCollection("virtualentity");
            List<String> existVirtualAccounts = new ArrayList<>(10);
            for (DynamicObject virtualEntry : virtualEntity) {
                int seq = virtualEntry.getInt("seq");
                String virtualAccount = virtualEntry.getString("virtualaccount");
                // A blank number adds an error and skips the row, so it is never added to either
                // collection.
                if (EmptyUtil.isEmpty(virtualAccount)) {
                    this.addErrorMessage(bankAcctEntity, String.format(ResManager.loadKDString(
                            "第%s行，关联虚拟账号为空。",
                            "BankAcctVirtualValidator_01", "tmc-am-business", new Object[0]), seq));
                    continue;
                }
                existVirtualAccounts.add(virtualAccount);
                DynamicObject openBank = virtualEntry.getDynamicObject("openbank");
                // An empty openbank gives a null bank id, and two such keys with the same number
                // are equal.
                Pair<String, Long> entryKey = Pair.of(virtualAccount, EmptyUtil.isEmpty(openBank) ? null : openBank.getLong("id"));
                // A repeated key reports once per repeat and skips the database lookup. Example:
                // rows (A, bank 1), (A, bank 1) give one error on the second row, while (A, bank
                // 1), (A, bank 2) give none.
                if (existEntries.contains(entryKey)) {
                    this.addErrorMessage(bankAcctEntity, String.format(ResManager.loadKDString("虚拟账号“%1$s-%2$s”存在多条记录，请检查修改。",
                            "BankAcctVirtualValidator_02", "tmc-am-business", new Object[0]), virtualAccount, EmptyUtil.isEmpty(openBank) ? "" : openBank.getString("name")));
                    continue;
                } else {
                    existEntries.add(entryKey);
                }
                if ("am_changeapply".equals(entityKey)) {
                    // On a change application, each row names the bank account it belongs to, so
                    // that account is excluded instead of the header id.
                    checkBankAcctId = virtualEntry.getDynamicObject("virtualbankaccount").getLong("id");
                }
                // 排除关闭的账户
                QFilter filter = new QFilter("acctstatus", "!=", "closed");
                // Matches any other account, unless closed, that has a row holding the same
                // number.
                filter.and("id", "!=", checkBankAcctId)
                        .and("virtualentity.virtualaccount", "=", virtualAccount);

                // With an opening bank, the query also requires the same bank, and a hit reports
                // the owning account number; the row ends here whether or not a hit was found.
                if (EmptyUtil.isNoEmpty(openBank)) {
                    filter.and("virtualentity.openbank", "=", openBank.getPkValue());
                    DynamicObject existAcct = QueryServiceHelper.queryOne("am_accountbank", "bankaccountnumber", new QFilter[]{filter});
                    if (EmptyUtil.isNoEmpty(existAcct)) {
                        this.addErrorMessage(bankAcctEntity, String.format(ResManager.loadKDString(
                                "第%1$s行，虚拟账号“%2$s-%3$s”已被银行账号“%4$s”关联，请检查修改。",
                                "BankAcctVirtualValidator_03", "tmc-am-business", new Object[0]), seq, virtualAccount,
                                openBank.getString("name"), existAcct.getString("bankaccountnumber")));
                    }
                    continue;
                }
                // Without an opening bank, the number is reported as soon as it appears a second
                // time among the rows so far, whether the earlier row had a bank or not. Example:
                // rows (A, bank 1), (A, none) flag the second row.
                if (Collections.frequency(existVirtualAccounts, virtualAccount) > 1) {
                    this.addErrorMessage(bankAcctEntity, String.format(ResManager.loadKDString(
                            "第%1$s行，虚拟账号“%2$s”已被关联，建议填写开户行，系统通过关联虚拟账号+开户行组合判断唯一性。",
                            "BankAcctVirtualValidator_04", "tmc-am-business", new Object[0]), seq, virtualAccount));
                    continue;
                }
                // Otherwise, any other unclosed account holding the number under any bank blocks
                // the row, with the same advice to fill in the opening bank.
                DynamicObject existAcct = QueryServiceHelper.queryOne("am_accountbank", "bankaccountnumber", new QFilter[]{filter});
                if (EmptyUtil.isNoEmpty(existAcct)) {
                    this.addErrorMessage(bankAcctEntity, String.format(ResManager.loadKDString(
                            "第%1$s行，虚拟账号“%2$s”已被关联，建议填写开户行，系统通过关联虚拟账号+开户行组合判断唯一性。",
                            "BankAcctVirtualValidator_04", "tmc-am-business", new Object[0]), seq, virtualAccount));
                }


            }
        }
    }

}
