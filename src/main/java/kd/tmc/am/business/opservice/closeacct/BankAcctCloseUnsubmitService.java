/*
 * Undoes the submission of a close bill. process reloads each referenced account and saves its
 * acctstatus as normal. afterProcess acts when the bill's account has the clearinghouse finorgtype
 * and a bank account number. In that case it looks up the ifm_accountacceptancebill pushed from
 * the bill, logs the lookup, and removes the link if a target exists. It then deletes the
 * collected target bills and sets the inner account status to normal. The account comes from the
 * bill's header accountbank field, so there is at most one lookup per bill.
 */
package kd.tmc.am.business.opservice.closeacct;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.common.enums.InnerAcctStatusEnum;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.common.helper.AmBotpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账户关闭申请单 反提交后处理
 * 更新银行账户状态为"正常"
 *
 */
public class BankAcctCloseUnsubmitService extends AbstractTmcBizOppService {
	/**
	 * Used for the single info line written for each lookup.
	 */
	private static Log logger = LogFactory.getLog(BankAcctCloseUnsubmitService.class);
	
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("accountbank");
		selector.add("acctstatus");
		// The dotted paths make the account's finorgtype, bankaccountnumber and inneracct readable
		// from the bill in afterProcess.
		selector.add(String.join(".", "accountbank","finorgtype"));
		selector.add(String.join(".", "accountbank","bankaccountnumber"));
		selector.add(String.join(".", "accountbank","inneracct"));
		return selector;
	}
	
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		DynamicObject bankAcct = null;
		for (DynamicObject closeBill : dataEntities) {
			bankAcct = closeBill.getDynamicObject("accountbank");
			// The account is reloaded as its own type, so the save below writes the account
			// record.
			bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), bankAcct.getDynamicObjectType());
			bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
			SaveServiceHelper.save(new DynamicObject[] { bankAcct });
		}
	}

	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		super.afterProcess(dataEntities);
		// 删除下推的内部账户受理单
		String entityName = dataEntities[0].getDataEntityType().getName();
		String targetEntityName = "ifm_accountacceptancebill";
		// The set removes duplicate target ids before the single delete call.
		Set<Long> ifmBillId = new HashSet<>(10);
		for (DynamicObject dyObj : dataEntities) {
			DynamicObject acctBankDy = dyObj.getDynamicObject("accountbank");
			if(EmptyUtil.isNoEmpty(acctBankDy)) {
				String finOrgType = acctBankDy.getString("finorgtype");
				// Bills whose account is not of the clearinghouse type are skipped, and so push no
				// lookups.
				if(FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(finOrgType)) {
					String bankAccountNumber = acctBankDy.getString("bankaccountnumber");
					if(EmptyUtil.isNoEmpty(bankAccountNumber)) {
						Long pkValue = (Long)dyObj.getPkValue();
						Long targetBillId = AmBotpHelper.getTargetBill(entityName, pkValue, targetEntityName);
						// The lookup is logged for every qualifying bill, including when the
						// result is 0.
						logger.info("BankAcctCloseUnsubmitService afterProcess entityName:{}, pkValue:{},targetEntityName:{},targetBillId:{}",
								entityName, pkValue, targetEntityName,targetBillId);
						// A result of 0 means nothing was pushed, so there is nothing to unlink or
						// delete.
						if (targetBillId != 0) {
							AmBotpHelper.deleteBotpRation(pkValue, targetBillId);
							ifmBillId.add(targetBillId);
						}
					}
				}
			}
		}
		// Called even when the set is empty.
		AccountBankHelper.deleteIfmInnerBill(ifmBillId);
		// Applied to every bill, whether or not a pushed bill was found.
		AccountBankHelper.updateInnerAcctStatus(dataEntities,InnerAcctStatusEnum.NORMAL.getValue());
	}
	
}
