/*
 * Handles deletion of bank accounts. process clears the bank interface flag on each account that
 * had it set and asks the bank service to delete that account's sync record. afterProcess then
 * notifies the cdm electronic ticket sync service with the "delete" action. It also removes the
 * proxy inquiry accounts stored against the deleted accounts.
 */
package kd.tmc.am.business.opservice.bankacct;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

public class BankAcctDeletService extends AbstractTmcBizOppService {


    @Override
    public List<String> getSelector() {
        // Extends the base selector with the fields read by the sync call and the downstream
        // service.
        List<String> selector = super.getSelector();
        selector.add("issetbankinterface");
        selector.add("defaultcurrency");
        selector.add("bank");
        selector.add("acctname");
        selector.add("bankaccountnumber");
        selector.add("bebankfunc");
        selector.add("additionalproperty");
        selector.add("iselecpayment");
        selector.add("elecpaymenttype");
        selector.add("elecpaymentlevel");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject bankAcct: dataEntities) {
            boolean isSetBankInterface = bankAcct.getBoolean("issetbankinterface");
            // Only accounts with the interface flag set trigger a delete sync; the others pass
            // through unchanged.
            if (isSetBankInterface) {
                // The flag is cleared before the sync call, so the account object passed in
                // already has it off.
                bankAcct.set("issetbankinterface", "0");
                BankServiceHelper.syncAccount(bankAcct, true);
            }
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        DispatchServiceHelper.invokeBizService("tmc", "cdm", "EleTicDirConSetSyncService", "eleTicDirConSetSync",
                new Object[]{dataEntities, "delete"});
        // Primary keys of all deleted accounts, used to find their proxy inquiry accounts in one
        // query.
        List<Object> bankAcctIds = Arrays.stream(dataEntities).map(DynamicObject::getPkValue).collect(Collectors.toList());
        DynamicObject[] proxyAcctDc = BusinessDataServiceHelper.load("am_proxyinquiryaccount", "org,bankacct,currency,proxyinquiryaccount,status,enable,issync,syndate", new QFilter[]{
                new QFilter("bankacct", "in", bankAcctIds)
        });
        // 账户删除，订阅/映射账号信息也删除
        if (EmptyUtil.isNoEmpty(proxyAcctDc)) {
            // All loaded rows share one entity type, so the first row's type serves for the whole
            // batch; the empty check keeps index 0 valid.
            DeleteServiceHelper.delete(proxyAcctDc[0].getDynamicObjectType(), proxyAcctDc);
        }
    }
}
