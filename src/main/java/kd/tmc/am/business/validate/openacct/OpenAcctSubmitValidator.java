/*
 * Blocks submission of an account-opening bill with basic account style when another bill for the
 * same company with basic style exists and its status is neither E nor C. Each failing bill gets
 * its own error and the loop goes on, so one batch can report several failures. The selector adds
 * company, billstatus and acctstyle so that validate can read them.
 */
package kd.tmc.am.business.validate.openacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class OpenAcctSubmitValidator extends AbstractTmcBizOppValidator {
	@Override
	public List<String> getSelector(){
		List<String> selector = super.getSelector();
		selector.add("company");
		selector.add("billstatus");
		selector.add("acctstyle");
		return selector;
	}
	
	@Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
		for(ExtendedDataEntity data : dataEntities) {
			DynamicObject openDetail = data.getDataEntity();
			String acctStyle = openDetail.getString("acctstyle");
			DynamicObject company = openDetail.getDynamicObject("company");
			// The comparison ignores case, so BASIC or Basic are also checked; any other style
			// skips the query.
			if("basic".equalsIgnoreCase(acctStyle)) {
				long companyId = company.getLong("id");
				List<String>billStatusList=new ArrayList<>();
				billStatusList.add("E");
				billStatusList.add("C");
				QFilter qFilterOpen = new QFilter("billstatus", "not in", billStatusList.toArray());
				qFilterOpen.and("company", "=", companyId);
				qFilterOpen.and("acctstyle", "=", "basic");
				// Excluding the bill's own id keeps a saved bill that is submitted again from
				// matching itself.
				qFilterOpen.and("id", "!=", openDetail.getPkValue());
				DynamicObjectCollection resultDt = QueryServiceHelper.query("am_accopenbill", "id", qFilterOpen.toArray(), null);
		        if(resultDt.size() > 0){
		        	addErrorMessage(data, ResManager.loadKDString("申请失败，该申请公司已经存在申请【基本存款账户】的开户申请。","BankAccOpenBillValidator_1","tmc-am-business", new Object[0]));
		        }
			}
		}
	}
}
