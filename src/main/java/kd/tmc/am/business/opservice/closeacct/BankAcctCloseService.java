/*
 * Closes bank accounts directly; here the data entities are the accounts themselves. process
 * applies an optional close reason and close date taken from operation variables and sets the
 * status to closed. For an account whose bd_accountbanks record has no inneracct and whose
 * issetbankinterface is checked, it clears the flag and syncs the account through
 * BankServiceHelper. All accounts are then saved together. afterProcess reloads the accounts, asks
 * the cdm service to delete their e-ticket direct connection settings, and rewrites the status and
 * enable fields of the linked am_proxyinquiryaccount rows.
 */
package kd.tmc.am.business.opservice.closeacct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

/**
 * 银行账户关闭操作
 * 更新账户的关闭日期、关闭原因和账户状态
 * 勾选了发起账户维护时同步账户
 * 同步删除电子票据直连设置，禁用代理查询账户
 *
 */
public class BankAcctCloseService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("accountbank");
		selector.add("acctstatus");
		selector.add("closereason");
		selector.add("closedate");
		selector.add("issetbankinterface");
		return selector;
	}
	
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		// 更新账户状态
		for (DynamicObject bankAcct : dataEntities) {
			// The variables belong to the operation, not the account, so every account closed in
			// one call gets the same reason and date; an empty map leaves the stored values
			// unchanged.
			Map<String, String> param = getOperationVariable();
			if (!EmptyUtil.isEmpty(param)) {
				String reason = param.get("closereason");
				String closeDate = param.get("closedate");
				if (!EmptyUtil.isEmpty(reason)) {
					bankAcct.set("closereason", reason);
				}
				if (!EmptyUtil.isEmpty(closeDate)) {
					// The string must follow the pattern given here, with date and time down to
					// the second.
					bankAcct.set("closedate", DateUtils.stringToDate(closeDate, "yyyy-MM-dd HH:mm:ss"));
				}
			}
			// The status is set to closed whether or not any variables were passed.
			bankAcct.set("acctstatus", BankAcctStatusEnum.CLOSED.getValue());
			// 取出是否勾选发起账户维护设置外联的字段
			boolean isSetBankInterface = bankAcct.getBoolean("issetbankinterface");
			// The same id is loaded as a bd_accountbanks object, which supplies inneracct for the
			// check and the record handed to syncAccount.
			DynamicObject info = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(),"bd_accountbanks");
			// Both conditions must hold, so an account with an inner account is never synced here,
			// even with the flag checked.
			if (info.getDynamicObject("inneracct") == null && isSetBankInterface) {
				// 内部账户为空且勾选了发起账户维护时，清除勾选并同步账户
				bankAcct.set("issetbankinterface", "0");
				BankServiceHelper.syncAccount(info, true);
			}
		}
		// One save covers all accounts, after every sync call has run.
		SaveServiceHelper.save(dataEntities);
	}

	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		super.afterProcess(dataEntities);
		// Here the entities' own ids are account ids, so no accountbank field is read.
		Object[] pkValues = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray();
		DynamicObject[] bankAccts = TmcDataServiceHelper.load(pkValues, EntityMetadataCache.getDataEntityType("am_accountbank"));
		// 同步删除电子票据直连设置
		DispatchServiceHelper.invokeBizService("tmc", "cdm", "EleTicDirConSetSyncService", "eleTicDirConSetSync",
				new Object[]{bankAccts, "delete"});
		// 禁用代理查询账户
		List<Object> bankAcctIds = Arrays.stream(bankAccts).map(entity -> entity.getPkValue()).collect(Collectors.toList());
		// The filter uses the ids of the reloaded accounts.
		DynamicObject[] proxyAcctDc = BusinessDataServiceHelper.load("am_proxyinquiryaccount", "org,bankacct,currency,proxyinquiryaccount,status,enable,issync,syndate",
				new QFilter[]{new QFilter("bankacct", "in", bankAcctIds)});
		// When nothing matches, the save is skipped.
		if(proxyAcctDc != null && proxyAcctDc.length > 0){
			for (DynamicObject proxyAcct : proxyAcctDc) {
				proxyAcct.set("status", "A");
				proxyAcct.set("enable", "0");
			}
			SaveServiceHelper.save(proxyAcctDc);
		}
	

	}
	

}
