/*
 * Writes one am_acctbanklog row per given account, copying the account's id, company and status
 * and stamping the log type, the current time and the current request user. All rows are then
 * saved in a single call. A shared stateless singleton serves every caller.
 */
package kd.tmc.am.common.helper;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 银行账户变更日志（am_acctbanklog）。
 */
public class AcctBankLogHelper {
    private static final AcctBankLogHelper INSTANCE = new AcctBankLogHelper();

    public static AcctBankLogHelper getInstance() {
        return INSTANCE;
    }

    public void addAcctBankLogByDynamic(DynamicObject[] accounts, String logType) {
        // The log array matches the accounts array index for index, so an empty input builds no
        // rows.
        DynamicObject[] logs = new DynamicObject[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject("am_acctbanklog");
            log.set("accountbank", accounts[i].getPkValue());
            log.set("company", accounts[i].getDynamicObject("company"));
            log.set("acctstatus", accounts[i].getString("acctstatus"));
            log.set("logtype", logType);
            // Each row gets its own new Date, so rows written in one call may differ by
            // milliseconds.
            log.set("logdate", new Date());
            log.set("operator", RequestContext.get().getUserId());
            logs[i] = log;
        }
        SaveServiceHelper.save(logs);
    }
}
