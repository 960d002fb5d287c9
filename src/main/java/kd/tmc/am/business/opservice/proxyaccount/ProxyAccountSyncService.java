package kd.tmc.am.business.opservice.proxyaccount;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.business.ebservice.api.EBServiceFacadeFactory;
import kd.tmc.am.business.ebservice.api.IEBServiceFacade;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fbp.service.ebservice.data.NoteResult;

/**
 * 代理账户同步服务
 */
public class ProxyAccountSyncService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("bankacct");//银行账号
        selector.add("issync");//是否同步
        selector.add("syndate");//同步日期
        return selector;
    }
    @Override
    public void process(DynamicObject[] dynamicObjects) throws KDException {

    }

    /**
     * Bills whose account functions include "proxyinquiry" are queued for sync. All others get
     * issync "0" and an empty sync date.
     */
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        List<Long> syncPkIds = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            // Every bill must carry a bank account. A null one throws here.
            String beBankFunc = dataEntity.getDynamicObject("bankacct").getString("bebankfunc");
            if(beBankFunc != null && beBankFunc.contains("proxyinquiry")) {
                syncPkIds.add(dataEntity.getLong("id"));
            } else {
                dataEntity.set("issync", "0");
                dataEntity.set("syndate", null);
            }
        }

        // Saves every bill, including the cleared ones, before the remote sync runs.
        SaveServiceHelper.save(dataEntities);
        if (syncPkIds.size() > 0) {
            syncMappedAcctService(syncPkIds);
        }
    }

    /**
     * Maps bank-service results onto this operation's result. Successes add the bill id to the
     * success list. Failures add an error entry formatted as "billId:message".
     */
    private void syncMappedAcctService(List<Long> syncPkIds) {
        OperationResult operationResult = this.getOperationResult();
        IEBServiceFacade bankService = EBServiceFacadeFactory.getBankService();
        List<NoteResult> noteResults = bankService.syncMappedAcct(syncPkIds);
        List<Object> sucBillNos = new ArrayList<>(10);
        List<OperateErrorInfo> errorInfos = new ArrayList<>(syncPkIds.size());
        if (noteResults != null && noteResults.size() != 0) {
            for (NoteResult noteResult : noteResults) {
                if (EBResultStatusCode.SUCCESS.equals(noteResult.getStatusCode())) {
                    sucBillNos.add(noteResult.getBillId());
                } else {
                    OperateErrorInfo errorInfo = new OperateErrorInfo();
                    errorInfo.setLevel(ErrorLevel.Error);
                    errorInfo.setMessage(noteResult.getBillId() + ":" + noteResult.getErrMsg());
                    errorInfos.add(errorInfo);
                    // Error info is set again after each failure, with the growing list. The last
                    // call holds every error.
                    operationResult.setAllErrorInfo(errorInfos);
                }
            }
        }
        // The success list is always replaced. A null or empty result leaves it empty.
        operationResult.setSuccessPkIds(sucBillNos);

    }

}
