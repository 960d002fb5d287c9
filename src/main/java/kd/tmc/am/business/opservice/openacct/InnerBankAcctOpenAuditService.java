/*
 * For open-account bills whose finorgtype is the clearinghouse value, runs the pushinner operation
 * before the audit commits and undoes it if the audit fails. beforeCommit and handlerException
 * both narrow the batch to those bills and return early when none remain; process does nothing. On
 * failure, rollBackData calls deleteBotpRation between each bill and its ifm_accountacceptancebill
 * target in a new transaction. It then resets and saves the bills, and finally deletes the targets
 * that still exist.
 */
package kd.tmc.am.business.opservice.openacct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.helper.AmBotpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankOpenStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

public class InnerBankAcctOpenAuditService extends AbstractTmcBizOppService {
    private static final Log logger = LogFactory.getLog(InnerBankAcctOpenAuditService.class);

    /**
     * Builds a fresh list instead of extending the inherited one, so only finorgtype is requested;
     * both filters in this class read it.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = new ArrayList<>();
        selector.add("finorgtype");

        return selector;
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // Other bills in the batch pass through untouched, and a batch with no clearinghouse bill
        // returns before the parent hook runs.
        DynamicObject[] innerAcctOpenDynamicObjects = Arrays.stream(dataEntities).filter(d -> Objects.equals(d.getString("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())).toArray(DynamicObject[]::new);
        if (innerAcctOpenDynamicObjects.length == 0) {
            return;
        }

        super.beforeCommit(innerAcctOpenDynamicObjects);

        boolean result;
        OperationResult operationResult;
        try {

            // 清算中心 开户申请审核后执行推送监管
            operationResult = TmcOperateServiceHelper.execOperate("pushinner", "am_accopenbill", mapPkValues(innerAcctOpenDynamicObjects),
                    OperateOption.create(), true);
            result = operationResult.isSuccess();
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }
        if (!result) {
            // A result that is unsuccessful but did not throw is turned into a business exception
            // from its decoded messages, which also stops the commit.
            KDBizException kdBizException = new KDBizException(TmcOperateServiceHelper.decodeErrorMsg(operationResult));
            logger.error(kdBizException);
            throw kdBizException;
        }
    }

    /**
     * Casts each primary key to Long and keeps the order of the input array, which rollBackData
     * relies on to fill targetBillIds by index.
     */
    private Long[] mapPkValues(DynamicObject[] dataEntities) {

        Long[] pkValues = new Long[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            pkValues[i] = (Long) dataEntities[i].getPkValue();
        }
        return pkValues;
    }
    /**
     * Nothing is done here; the push runs in beforeCommit and the undo in handlerException.
     */
    @Override
    public void process(DynamicObject[] dynamicObjects) throws KDException {

    }

    /**
     * Expects a non-empty batch of the first element's entity type; handlerException calls it only
     * after finding at least one bill.
     */
    private void rollBackData(DynamicObject[] dataEntities) {
        Long[] targetBillIds = new Long[dataEntities.length];
        String entityName = dataEntities[0].getDataEntityType().getName();
        String targetEntityName = "ifm_accountacceptancebill";
        // Link removal runs in its own new transaction, which is marked for rollback if any lookup
        // or removal throws.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                for (int i = 0; i < mapPkValues(dataEntities).length; i++) {
                    Long pkValue = mapPkValues(dataEntities)[i];
                    Long targetBillId = AmBotpHelper.getTargetBill(entityName, pkValue, targetEntityName);
                    // A target id of 0 means no target bill was found, so there is no link to
                    // remove; the 0 is still stored in targetBillIds.
                    if (targetBillId != 0L) {
                        AmBotpHelper.deleteBotpRation(pkValue, targetBillId);
                    }
                    targetBillIds[i] = targetBillId;
                }

            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        } finally {
            // Runs even when link removal threw, resetting every bill to open-auditing and saving
            // it with innersave. In that case the exception then propagates and the target-bill
            // deletion below is not reached.
            for (DynamicObject dataEntity : dataEntities) {
                //更新开户申请单为"开户审核中"
                dataEntity.set("billstatus", BankOpenStatusEnum.OPEN_AUDITING.getValue());
            }

            TmcOperateServiceHelper.execOperate("innersave", entityName, dataEntities,
                    OperateOption.create());
        }

        // Reloads the targets so that delete receives only ids of bills that still exist; if none
        // are found, delete is skipped.
        DynamicObject[] existTargetBills = BusinessDataServiceHelper.load(targetEntityName, "id", new QFilter("id", "in", targetBillIds).toArray());
        if (existTargetBills.length > 0) {
            targetBillIds = Arrays.stream(existTargetBills).map(d -> (Long) d.getPkValue()).toArray(Long[]::new);
            TmcOperateServiceHelper.execOperate("delete", targetEntityName, targetBillIds, OperateOption.create(), true);
        }
    }

    @Override
    public void handlerException(DynamicObject[] dataEntities) throws KDException {
        // Uses the same clearinghouse filter as beforeCommit, so only bills that could have been
        // pushed are rolled back.
        DynamicObject[] innerAcctOpenDynamicObjects = Arrays.stream(dataEntities).filter(d -> Objects.equals(d.getString("finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())).toArray(DynamicObject[]::new);
        if (innerAcctOpenDynamicObjects.length == 0) {
            return;
        }

        super.handlerException(innerAcctOpenDynamicObjects);

        rollBackData(innerAcctOpenDynamicObjects);
    }
}
