// Stand-in for the cash-management app (cas) behind the treasury framework: the account's balance is summed from the
// cas_bankjournal records in the store (debit minus credit) for the org, account and currency.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CasBusinessHelper {
    public static BigDecimal getBalanceFormCas(long orgId, long acctBankId, long currencyId) {
        QFilter filter = new QFilter("org", "=", orgId);
        filter.and("accountbank", "=", acctBankId);
        filter.and("currency", "=", currencyId);
        BigDecimal balance = BigDecimal.ZERO;
        for (DynamicObject row : QueryServiceHelper.query("cas_bankjournal", "debitamount,creditamount", filter.toArray())) {
            balance = balance.add(row.getBigDecimal("debitamount")).subtract(row.getBigDecimal("creditamount"));
        }
        return balance;
    }
}
