/*
 * After an inner account close bill is approved, beforeCommit runs pushandsave on am_acctclosebill
 * for all bill ids. A thrown error or an unsuccessful result is logged, and a failed result is
 * turned into a KDBizException with the decoded message. handlerException undoes this through
 * rollBackData. In a new transaction, rollBackData removes each bill's link to its pushed
 * ifm_accountacceptancebill. Its finally block always resets billstatus to close-auditing and
 * saves the bills through innersave. It then deletes whichever target bills still exist.
 */
package kd.tmc.am.business.opservice.closeacct;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.helper.AmBotpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankCloseStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * 内部账户银行账户关闭审批成功后
 * 自动下推内部账户关闭单并保存
 *
 */
public class InnerBankAcctCloseAuditService extends AbstractTmcBizOppService {
	private static final Log logger = LogFactory.getLog(InnerBankAcctCloseAuditService.class);

	/**
	 * Left empty; the push happens in beforeCommit instead.
	 */
	@Override
	public void process(DynamicObject[] dataEntities) {
	}

	@Override
	public void beforeCommit(DynamicObject[] dataEntities) {
		super.beforeCommit(dataEntities);
		// The result and operationResult are assigned inside the try, because any exception from
		// the call is rethrown and never reaches the check below.
		boolean result;
		OperationResult operationResult;
		try {
		    operationResult = TmcOperateServiceHelper.execOperate("pushandsave", "am_acctclosebill",
					mapPkValues(dataEntities), OperateOption.create(), true);
			result = operationResult.isSuccess();
		}catch (Exception e){
			// The exception is logged and rethrown unchanged.
			logger.error(e);
		    throw e;
		}
		if(!result){
			// An unsuccessful result becomes an exception carrying the decoded error messages from
			// the operation result.
			KDBizException kdBizException = new KDBizException(TmcOperateServiceHelper.decodeErrorMsg(operationResult));
			logger.error(kdBizException);
			throw kdBizException;
		}
	}

	@Override
	public void handlerException(DynamicObject[] dataEntities) {
		super.handlerException(dataEntities);
		// The parent handling runs first, then the push is undone.
		rollBackData(dataEntities);
	}

	/**
	 *  下推的数据进行回滚
	 * @param dataEntities
	 */
	private void rollBackData(DynamicObject[] dataEntities){
		// One slot per bill. Each slot receives the lookup result, which is 0 when nothing was
		// pushed.
		Long[] targetBillIds = new Long[dataEntities.length];
		// All bills are assumed to share the first bill's entity type.
		String entityName = dataEntities[0].getDataEntityType().getName();
		String targetEntityName = "ifm_accountacceptancebill";
		// The unlinking runs in its own new transaction. On error, markRollback undoes any unlinks
		// already done before the exception goes on.
		try(TXHandle txHandle = TX.requiresNew()) {
			try {
				// The id array is rebuilt on each pass, but its contents stay the same.
				for (int i = 0; i < mapPkValues(dataEntities).length; i++) {
					Long pkValue = mapPkValues(dataEntities)[i];
					Long targetBillId = AmBotpHelper.getTargetBill(entityName, pkValue, targetEntityName);
					if (targetBillId != 0) {
						AmBotpHelper.deleteBotpRation(pkValue, targetBillId);
					}
					targetBillIds[i] = targetBillId;
				}
			} catch (Exception e) {
				txHandle.markRollback();
				throw e;
			}
		} finally {
			// Because this is in finally, the status reset and innersave happen even when the
			// unlinking fails and the exception propagates.
			for (DynamicObject dataEntity : dataEntities) {
				dataEntity.set("billstatus", BankCloseStatusEnum.CLOSE_AUDITING.getValue());
			}
			TmcOperateServiceHelper.execOperate("innersave",entityName,dataEntities, OperateOption.create());
		}
		// Only ids that still exist come back. A 0 slot, or a bill already gone, simply matches
		// nothing.
		DynamicObject[] existTargetBills = BusinessDataServiceHelper.load(targetEntityName, "id", new QFilter("id","in",targetBillIds).toArray());
		if (existTargetBills.length > 0){
			// The id list is replaced with the ones found. For example, slots 5 and 0 with only 5
			// existing lead to a delete of 5 alone.
			targetBillIds = Arrays.stream(existTargetBills).map(d-> (Long)d.getPkValue()).toArray(Long[]::new);
				TmcOperateServiceHelper.execOperate("delete", targetEntityName, targetBillIds,
						OperateOption.create(),true);
		}
	}

	/**
	 * 映射 ID
	 */
	private Long[] mapPkValues(DynamicObject[] dataEntities){
		// Each id is cast to Long, so the bills' primary keys must be Long values.
		Long[] pkValues = new Long[dataEntities.length];
		for (int i = 0; i < dataEntities.length; i++) {
			pkValues[i] = (Long) dataEntities[i].getPkValue();
		}
		return pkValues;
	}
}
