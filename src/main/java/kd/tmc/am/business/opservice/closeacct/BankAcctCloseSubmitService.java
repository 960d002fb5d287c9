/*
 * On submission of a close bill, it reloads each referenced account, sets its acctstatus to
 * closing and saves it, one account per save. afterProcess then marks the linked inner accounts as
 * closing through AccountBankHelper.
 */
package kd.tmc.am.business.opservice.closeacct;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.common.enums.InnerAcctStatusEnum;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 银行账户关闭单提交后处理
 * 更新账户关闭状态为"关闭中"
 *
 */
public class BankAcctCloseSubmitService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("accountbank");
		selector.add("acctstatus");
		selector.add("bankaccountnumber");
		selector.add("inneracct");
		return selector;
	}
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		DynamicObject bankAcct = null;
		for (DynamicObject closeBill : dataEntities) {
			bankAcct = closeBill.getDynamicObject("accountbank");
			// The account is reloaded with the reference's own type, so the save writes the
			// account record rather than the bill's reference copy.
			bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), bankAcct.getDynamicObjectType());
			bankAcct.set("acctstatus", BankAcctStatusEnum.CLOSING.getValue());
			// Each bill triggers a separate save of its account.
			SaveServiceHelper.save(new DynamicObject[] { bankAcct });
		}
	}
	
	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		super.afterProcess(dataEntities);
		// The inner account status is set only after every account above has been saved.
		AccountBankHelper.updateInnerAcctStatus(dataEntities,InnerAcctStatusEnum.CLOSING.getValue());
	}

}
