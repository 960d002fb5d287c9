/*
 * Scheduled job that starts automatic bank checking for each account it receives. It makes one
 * call per account id to the cas "autovcchek" service's autoCheck method.
 */
package kd.tmc.am.business.opservice.schedule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class BankVCCheckScheduleService extends AbstractTmcBizOppService {

	/**
	 * Only the bank-interface flag is added to the loaded fields.
	 */
	@Override
	public List<String> getSelector() {
		List<String> selector =new ArrayList<>();
		selector.add("issetbankinterface");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		// Accounts are dispatched one at a time, in array order.
		for (int i=0;i<dataEntities.length;i++) {
			DynamicObject accountBank = dataEntities[i];
			//对象依次调用对应的服务
			DispatchServiceHelper.invokeBizService("fi", "cas", "autovcchek", "autoCheck",
					new Object[]{accountBank.getLong("id")});
		}
	}
}
