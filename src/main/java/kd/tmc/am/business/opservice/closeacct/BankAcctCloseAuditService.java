/*
 * After a bank account close bill is approved, it closes the referenced accounts. For each bill,
 * it reloads the am_accountbank record and copies the close date and reason from the bill onto it.
 * It then runs the account's closeacct operation, with isneedvalidate passed as false. Afterwards
 * it reloads all the accounts in one call, asks the cdm EleTicDirConSetSyncService to delete their
 * e-ticket direct connection settings, and rewrites the status and enable fields of every
 * am_proxyinquiryaccount row that points to those accounts. process is empty, so all of this
 * happens in afterProcess.
 */
package kd.tmc.am.business.opservice.closeacct;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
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
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * 银行账户关闭审批成功后
 * 对账户执行关闭操作，同步删除电子票据直连设置，禁用代理查询账户
 *
 */
public class BankAcctCloseAuditService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("accountbank");
		selector.add("closereason");
		selector.add("closedate");
		return selector;
	}

    /**
     * Left empty, so nothing changes on the accounts until afterProcess.
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
	}

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        // 带出关闭日期和关闭原因
        for (DynamicObject data : dataEntities) {
            DynamicObject bankAcct = data.getDynamicObject("accountbank");
            // This load has no field list, so the closeacct operation receives a full account
            // object.
            bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), "am_accountbank");
            Date closeDate = data.getDate("closedate");
            String closeReason = data.getString("closereason");
            // Whatever is set on this object is what closeacct receives; the close date and reason
            // travel on the object itself, not as operation variables.
            bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
            bankAcct.set("closedate", closeDate);
            bankAcct.set("closereason", closeReason);

            // 执行关闭操作
            OperateOption option = OperateOption.create();
            // The isneedvalidate variable is passed as the string false to the closeacct call.
            option.setVariableValue("isneedvalidate", "false");
            // Runs once per bill, so n bills mean n separate closeacct calls.
            TmcOperateServiceHelper.execOperate("closeacct", "am_accountbank", new DynamicObject[]{bankAcct},
                    option);
        }

        // These are account ids read through each bill's accountbank field, not bill ids; a bill
        // with no account would throw here.
        Object[] pkValues = Arrays.stream(dataEntities).map(entity -> entity.getDynamicObject("accountbank").getPkValue())
                .toArray();
        // The accounts are reloaded after closeacct, so the sync service is given their state
        // after that operation.
        DynamicObject[] bankAccts = TmcDataServiceHelper.load(pkValues, EntityMetadataCache.getDataEntityType("am_accountbank"));
        // 同步删除电子票据直连设置
        DispatchServiceHelper.invokeBizService("tmc", "cdm", "EleTicDirConSetSyncService", "eleTicDirConSetSync",
                new Object[]{bankAccts, "delete"});
        // 禁用代理查询账户
        DynamicObject[] proxyAcctDc = BusinessDataServiceHelper.load("am_proxyinquiryaccount", "org,bankacct,currency,proxyinquiryaccount,status,enable,issync,syndate",
                new QFilter[]{new QFilter("bankacct", "in", pkValues)});
        // When no proxy inquiry rows match, nothing is saved.
        if(proxyAcctDc != null && proxyAcctDc.length > 0){
            for (DynamicObject proxyAcct : proxyAcctDc) {
                // Fixed codes are written to every matched row.
                proxyAcct.set("status", "A");
                proxyAcct.set("enable", "0");
            }
            // All matched rows are saved in a single call.
            SaveServiceHelper.save(proxyAcctDc);
        }
    }

}
