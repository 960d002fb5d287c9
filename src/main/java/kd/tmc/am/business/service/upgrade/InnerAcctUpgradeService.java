/*
 * Marks clearing-house bank accounts that reference an inner account as internal. Each such
 * account gets acctclassify "I", and its scorg is set to the org of its bank's bd_finorginfo
 * record. Loading and updating share one try block, so any failure there returns an ERROR result
 * and nothing is saved. The updated accounts are then saved in a separate new transaction, which
 * is rolled back on failure.
 */
package kd.tmc.am.business.service.upgrade;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.RpcResult;
import kd.tmc.fbp.common.constant.RpcResultStatusCode;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 内部账户升级服务
 */
public class InnerAcctUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(InnerAcctUpgradeService.class);

    public String upgrade() {
        RpcResult result = new RpcResult();
        DynamicObject[] accts = null;
        try {
            // 账户分类设为内部
            QFilter qFilter = new QFilter("finorgtype", "=", FinOrgTypeEnum.CLEARINGHOUSE.getValue());
            // An inner account id greater than 0 restricts the load to accounts that actually
            // reference an inner account.
            qFilter.and(new QFilter("inneracct.id", ">", 0));
            List<QFilter> qf = new ArrayList<>(10);
            qf.add(qFilter);
            accts = TmcDataServiceHelper.load("am_accountbank", "id, finorgtype, bank, inneracct, acctclassify, scorg",
                    qf.toArray(new QFilter[qf.size()]));
            if (accts == null || accts.length == 0) {
                return JSON.toJSONString(result);
            }
            // Caches bank info by bank id so that, for example, three accounts at bank 100 cause
            // one loadSingle call instead of three.
            Map<Long, DynamicObject> idMap = new HashMap<>(10);
            for (DynamicObject acct : accts) {
                DynamicObject bank = acct.getDynamicObject("bank");
                // The bank reference is dereferenced directly; an account without a bank throws
                // here, which the catch turns into an ERROR result with no save.
                Long bankId = (Long)bank.get("id");
                DynamicObject bankInfo = idMap.get(bankId);
                if (bankInfo == null) {
                    bankInfo = TmcDataServiceHelper.loadSingle(bankId,"bd_finorginfo");
                    idMap.put(bankId, bankInfo);
                }
                // Accounts whose bank info or its org is missing keep their current values but are
                // still included in the save below.
                if (bankInfo != null) {
                    DynamicObject scOrg = (DynamicObject) bankInfo.get("org");
                    if (scOrg != null) {
                        acct.set("acctclassify", "I");
                        acct.set("scorg", scOrg.get("id"));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error(e);
            result.setStatusCode(RpcResultStatusCode.ERROR);
            result.setMessage(e.getMessage());
            return JSON.toJSONString(result);
        }

        // The save is isolated in its own transaction; on failure the result carries ERROR and the
        // message, and the transaction is marked for rollback.
        try (TXHandle h = TX.requiresNew("InnerAcctUpgradeService.upgrade.save")){
            try {
                SaveServiceHelper.save(accts);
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
