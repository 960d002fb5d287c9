/*
 * Rebuilds the bank-function list for bank accounts that have a bank interface set. It first
 * deletes every row of t_am_bankfunclist. Each such account with an empty function entry
 * collection gets five default entries, enabled where the function code appears in its bebankfunc
 * text. The accounts are saved in their own transaction, and then BankFunctionHelper.upgrade runs
 * with filters for interface-set accounts and enabled entries. The RpcResult comes back as JSON,
 * with status ERROR and the message if the save fails.
 */
package kd.tmc.am.business.service.upgrade;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.common.helper.BankFunctionHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.constant.RpcResult;
import kd.tmc.fbp.common.constant.RpcResultStatusCode;
import kd.tmc.fbp.common.enums.BankFuncEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class BankFunkListUpgradeService {
    private static final Log LOGGER = LogFactory.getLog(BankFunkListUpgradeService.class);
    private static final String CLEAR_SQL = "delete from t_am_bankfunclist";

    public String upgrade(){
        LOGGER.info("BankFunkListUpgradeService_upgrade_begin");
        // The array order fixes each default entry's seq: the query function gets seq 1 and the
        // proxy-inquiry function gets seq 5.
        String[] bankFunc = {BankFuncEnum.QUERY.getValue(), BankFuncEnum.PAY.getValue(), BankFuncEnum.RECEIPT.getValue(), BankFuncEnum.ECD.getValue(), BankFuncEnum.PROXYINQUIRY.getValue()};
        RpcResult result = new RpcResult();
        // 先执行清空表处理
        DB.execute(DBRouteConst.BASE, CLEAR_SQL);

        QFilter qFilter = new QFilter("issetbankinterface", "=", true);
        DynamicObject[] bankAccounts = TmcDataServiceHelper.load("am_accountbank", "id,opendate,bebankfunc,entry,entry.seq,entry.e_bankfunction,entry.e_enable,entry.e_predictopendate", new QFilter[]{qFilter});
        // When no account matches, the delete has already run, and the default result is returned
        // without saving or calling the helper.
        if (bankAccounts == null || bankAccounts.length == 0) {
            return JSON.toJSONString(result);
        }
        for (DynamicObject bankAccount : bankAccounts) {
            String bebankfunc = bankAccount.getString("bebankfunc");
            Date openDate = bankAccount.getDate("opendate");
            DynamicObjectCollection entries = bankAccount.getDynamicObjectCollection("entry");
            // Only accounts whose collection exists but is empty get defaults; accounts that
            // already have entries keep them unchanged, though they are still passed to the save.
            if (entries != null && entries.isEmpty()) {
                for (int i = 0; i < bankFunc.length; i++) {
                    DynamicObject entry = entries.addNew();
                    entry.set("e_bankfunction", bankFunc[i]);
                    entry.set("seq", i + 1);
                    // Every entry starts disabled; it is enabled, and the account's opendate is
                    // copied as its predicted open date, only when bebankfunc contains that
                    // function code as a substring.
                    entry.set("e_enable", '0');
                    if (StringUtils.isNotBlank(bebankfunc) && bebankfunc.contains(bankFunc[i])) {
                        entry.set("e_enable", '1');
                        entry.set("e_predictopendate", openDate);
                    }
                }

            }
        }
        // The save uses a new transaction; on any exception the result is set to ERROR and the
        // transaction is marked for rollback rather than rethrowing.
        try (TXHandle h = TX.requiresNew("BankFunkListUpgradeService.upgrade.save");){
            try {
                SaveServiceHelper.save(bankAccounts);
            }catch(Exception e){
                result.setStatusCode(RpcResultStatusCode.ERROR);
                result.setMessage(e.getMessage());
                LOGGER.error("BankFunkListUpgradeService.upgrade.save", e);
                h.markRollback();
            }
        }

        QFilter qFilter1 = new QFilter("issetbankinterface", "=", true);
        QFilter qFilter2 = new QFilter("entry.e_enable", "=", true);


        // This runs whether or not the save succeeded, so a failed save still leads into the
        // helper's upgrade.
        BankFunctionHelper.upgrade(Arrays.asList(qFilter1, qFilter2));
        return JSON.toJSONString(result);
    }
}
