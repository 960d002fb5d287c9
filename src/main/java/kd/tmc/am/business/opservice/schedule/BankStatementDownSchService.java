/*
 * Scheduled job that asks the cas "downloadbankstatement" service to download statements. It makes
 * one dispatch call per bank account, passing the account id and an optional download day taken
 * from the operation variables.
 */
package kd.tmc.am.business.opservice.schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class BankStatementDownSchService extends AbstractTmcBizOppService {
	/**
	 * Loads company and bank account number on each account entity.
	 */
	@Override
	public List<String> getSelector() {
		List<String> selector =new ArrayList<>();
		selector.add("company");
		selector.add("bankaccountnumber");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		Map<String, String> operations = getOperationVariable();
		// Stays an empty string, and is sent that way, when the variables are null, empty or lack
		// "download_day".
		String downloadDay = "";
		//获取插件传递过来的参数，供后台服务使用
		if(operations != null && operations.size() > 0) {
			if(operations.containsKey("download_day")) {
				downloadDay = operations.get("download_day");
			}
		}
		// One remote call per account; an exception from any call stops the loop, so the later
		// accounts are skipped.
		for (int i=0;i<dataEntities.length;i++) {
			DynamicObject accountBank = dataEntities[i];
			//对象依次调用对应的服务
			DispatchServiceHelper.invokeBizService("fi", "cas", "downloadbankstatement", "download",
					new Object[]{accountBank.getLong("id"),downloadDay});
		}
	}
}
