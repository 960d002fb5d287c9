/*
 * Fills in missing account names on bank accounts. It loads accounts whose acctname is null or a
 * single space. Where the name is blank and an opening org exists, the account takes that org's
 * name. All loaded accounts are saved in a new transaction, and a save failure yields an ERROR
 * result and a rollback.
 */
package kd.tmc.am.business.upgrade;

import com.alibaba.fastjson.JSON;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.constant.RpcResult;
import kd.tmc.fbp.common.constant.RpcResultStatusCode;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 账户名称升级服务
 */
public class AcctNameUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(AcctNameUpgradeService.class);

    public String upgrade() {
        RpcResult result = new RpcResult();
        // The space is a char literal, so besides null only names equal to one space are loaded;
        // other blank forms are not matched by the query.
        QFilter filter = new QFilter("acctname", "is null", null)
                .or(new QFilter("acctname", "=", ' '));
        DynamicObject[] bankAccounts = TmcDataServiceHelper.load("am_accountbank", "acctname, openorg", filter.toArray());
        if (bankAccounts == null || bankAccounts.length == 0) {
            return JSON.toJSONString(result);
        }
        for (DynamicObject bankAccount : bankAccounts) {
            String acctName = bankAccount.getString("acctname");
            DynamicObject openOrg = bankAccount.getDynamicObject("openorg");
            // The blank check re-tests the loaded value, and accounts without an opening org keep
            // their empty name but are still saved.
            if (StringUtils.isBlank(acctName) && !Objects.isNull(openOrg)) {
                bankAccount.set("acctname", openOrg.get("name"));
            }
        }

        // On a save exception the result records ERROR and the message, and the new transaction is
        // marked for rollback.
        try (TXHandle h = TX.requiresNew("AcctNameUpgradeService.upgrade.save")){
            try {
                SaveServiceHelper.save(bankAccounts);
            }catch(Exception e){
                result.setStatusCode(RpcResultStatusCode.ERROR);
                result.setMessage(e.getMessage());
                LOGGER.error(e);
                h.markRollback();
            }
        }
        return JSON.toJSONString(result);
    }

}
