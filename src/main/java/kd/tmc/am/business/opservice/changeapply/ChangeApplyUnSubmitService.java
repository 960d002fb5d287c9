/*
 * Undoes the submission of an account change bill. process reloads every bank account referenced
 * in the bill's entryentity2 rows and saves its acctstatus back to the normal value, one save per
 * row. afterProcess looks at entries whose account has the clearinghouse finorgtype and a bank
 * account number. For those, it finds the ifm_accountacceptancebill pushed from the bill, removes
 * the push link and collects the target id. It then deletes the collected bills in one call and
 * sets the inner account status to normal for all bills.
 */
package kd.tmc.am.business.opservice.changeapply;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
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
 * 账户变更申请单 反提交后处理
 * 恢复账户状态为"正常"
 *
 */
public class ChangeApplyUnSubmitService extends AbstractTmcBizOppService {
	
	@Override
	public List<String> getSelector() {
		super.getSelector();
		// The returned list holds only the fields added below; the list built by the parent call
		// above is not merged into it.
		List<String> selector = new ArrayList<>();
		selector.add("accountbank");
		selector.add("applydate");
		selector.add("applyuser");
		// The dotted paths let afterProcess read the account's finorgtype, bankaccountnumber and
		// inneracct from each entry row without reloading the account.
		selector.add(String.join(".", "entryentity2","e_accountbank"));
		selector.add(String.join(".", "e_accountbank","finorgtype"));
		selector.add(String.join(".", "e_accountbank","bankaccountnumber"));
		selector.add(String.join(".", "e_accountbank","inneracct"));
		return selector;
	}
	
	
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		// 恢复账户状态
		for (DynamicObject data : dataEntities) {
			DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
			for (DynamicObject accountEntryEntity : accountEntryEntities) {
				DynamicObject bankAcct = accountEntryEntity.getDynamicObject("e_accountbank");
				// The entry holds only a reference read through the bill, so the account is
				// reloaded as its own am_accountbank object for the save to target the account
				// record.
				bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), "am_accountbank","acctstatus");
				bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
				// Each entry row gets its own save, so a bill with three account rows issues three
				// saves, and an account listed twice is saved twice.
				SaveServiceHelper.save(new DynamicObject[] { bankAcct });
			}
		}	
	}


	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		super.afterProcess(dataEntities);
		// 删除下推的内部账户受理单
		String entityName = dataEntities[0].getDataEntityType().getName();
		String targetEntityName = "ifm_accountacceptancebill";
		// The set removes duplicates. The lookup uses the bill's id, not the entry's, so several
		// qualifying entries in one bill resolve to the same target id, which is kept once.
		Set<Long> ifmBillId = new HashSet<>(10);
		for (DynamicObject dyObj : dataEntities) {
			DynamicObjectCollection acctEntries = dyObj.getDynamicObjectCollection("entryentity2");
			if (EmptyUtil.isNoEmpty(acctEntries)) {
				for (DynamicObject entry : acctEntries) {
					DynamicObject accountBank = entry.getDynamicObject("e_accountbank");
					if(EmptyUtil.isNoEmpty(accountBank)) {
						String finOrgType = accountBank.getString("finorgtype");
						// Calling equals on the constant keeps a null finorgtype from throwing.
						if(FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(finOrgType)) {
							String bankAccountNumber = accountBank.getString("bankaccountnumber");
							if(EmptyUtil.isNoEmpty(bankAccountNumber)) {
								Long pkValue = (Long)dyObj.getPkValue();
								Long targetBillId = AmBotpHelper.getTargetBill(entityName, pkValue, targetEntityName);
								// A result of 0 means no pushed bill was found, so nothing is
								// unlinked or deleted for that entry.
								if (targetBillId != 0) {
									// Only the link is removed here, per bill; the target bill
									// itself is deleted later, together with the others.
									AmBotpHelper.deleteBotpRation(pkValue, targetBillId);
									ifmBillId.add(targetBillId);
								}
							}
						}
					}
				}
			}
		}
		AccountBankHelper.deleteIfmInnerBill(ifmBillId);
		// Runs for every bill, whether or not any pushed bill was found.
		AccountBankHelper.updateInnerAcctStatus(dataEntities, InnerAcctStatusEnum.NORMAL.getValue());
	}
	
}
