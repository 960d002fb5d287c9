/*
 * Runs one sync of proxy inquiry accounts for a batch of bills through the IEBService contract.
 * The constructor creates one NoteResult per bill, keyed by the bill's id. Every outcome handler
 * then overwrites the status of all those results together, so the batch succeeds or fails as a
 * unit. getRequestBuilder wraps the same bills in a SyncMappedAcctRequestDataSource, and on a
 * non-empty response handleResultBody marks the proxy inquiry accounts under the bills' bank
 * accounts as synced. getBankCateId reads the first bill, so bills must be non-empty.
 */
package kd.tmc.am.business.ebservice.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.business.ebservice.entity.SyncMappedAcctResponseBody;
import kd.tmc.am.business.ebservice.log.BankLogInfoElcFactory;
import kd.tmc.am.business.ebservice.request.builder.SyncMappedAcctRequestBuilder;
import kd.tmc.am.business.ebservice.request.datasource.SyncMappedAcctRequestDataSource;
import kd.tmc.am.business.service.integration.BankCateHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fbp.service.ebservice.data.NoteResult;
import kd.tmc.fbp.service.ebservice.log.BankLogInfo;
import kd.tmc.fbp.service.ebservice.request.IEBRequestBuilder;
import kd.tmc.fbp.service.ebservice.service.IEBService;

public class SyncMappedAcctServiceImpl implements IEBService<List<NoteResult>> {

    private static final Log logger = LogFactory.getLog(SyncMappedAcctServiceImpl.class);

    private final List<DynamicObject> bills;

    /**
     * One result per bill, in bill order. The results are created up front so the handlers always
     * have entries to update and getEBResult never returns null.
     */
    private final List<NoteResult> result;

    public SyncMappedAcctServiceImpl(List<DynamicObject> bills){
        this.bills = bills;
        this.result = new ArrayList<>(bills.size());
        for(DynamicObject bill : bills){
            NoteResult noteResult = new NoteResult();
            noteResult.setBillId(bill.getLong("id"));
            result.add(noteResult);
        }
    }

    public boolean validate() {
        return true;
    }

    public void beforeRequest() {

    }

    /**
     * Marks every result as rolled back with a message built from errMsg; the exception argument
     * is not used.
     */
    public void rollback(String errMsg, Exception e) {
        for(NoteResult noteResult : result){
            noteResult.setStatusCode(EBResultStatusCode.ROLLBACK);
            noteResult.setErrMsg(String.format(ResManager.loadKDString("同步银企云异常:%s","SyncMappedAcctServiceImpl_0", "tmc-am-business"),errMsg));
        }
    }

    /**
     * Uses the same message as rollback but sets ERROR status, again on every bill.
     */
    public void handleEBException(String resultBody, String errMsg, Exception e) {
        for(NoteResult noteResult : result){
            noteResult.setStatusCode(EBResultStatusCode.ERROR);
            noteResult.setErrMsg(String.format(ResManager.loadKDString("同步银企云异常:%s","SyncMappedAcctServiceImpl_0", "tmc-am-business"),errMsg));
        }
    }

    public void handleResultBody(String resultBody) {
        logger.info(" resultBody:" + resultBody);
        SyncMappedAcctResponseBody syncMappedAcctResponseBody = JSON.parseObject(resultBody, SyncMappedAcctResponseBody.class);
        // A response counts as success only when it parses to an object with at least one table. A
        // null result or an empty table list falls to the error branch, which puts the raw body in
        // the message.
        if (null != syncMappedAcctResponseBody && syncMappedAcctResponseBody.getTables() != null && syncMappedAcctResponseBody.getTables().size() > 0){
            logger.info("SyncMappedAcctServiceImpl handleResultBody syncMappedAcctResponseBody = " + syncMappedAcctResponseBody);
            for (NoteResult noteResult : result){
                noteResult.setStatusCode(EBResultStatusCode.SUCCESS);
            }
            // Collects the distinct bank account ids the same way the request did, so the update
            // covers the accounts that were sent.
            Object[] distinctBankAcctIds = bills.stream().map(bill -> bill.getDynamicObject("bankacct").getLong("id")).distinct().toArray();
            logger.info("SyncMappedAcctServiceImpl handleResultBody distinctBankAcctIds = " + Arrays.toString(distinctBankAcctIds));
            QFilter distinctBankAcctFilter = new QFilter("bankacct", "in", distinctBankAcctIds);
            // The query fetches only ids; the full objects are loaded next so they can be modified
            // and saved.
            DynamicObjectCollection allSelectSyncBills = QueryServiceHelper.query("am_proxyinquiryaccount", "id", new QFilter[]{distinctBankAcctFilter});
            Object[] distinctIds = allSelectSyncBills.stream().map(bill -> bill.getLong("id")).toArray();
            DynamicObject[] distinctBills = TmcDataServiceHelper.load(distinctIds, EntityMetadataCache.getDataEntityType("am_proxyinquiryaccount"));
            // Sets each loaded proxy account's issync to "1" and its syndate to the current time
            // before the single batch save.
            for (DynamicObject distinctBill : distinctBills) {
                distinctBill.set("issync","1");
                distinctBill.set("syndate",new Date());
            }
            // 订阅/映射账号同步银企云成功，设置为已同步
            SaveServiceHelper.save(distinctBills);
        }else{
            for (NoteResult noteResult : result){
                noteResult.setStatusCode(EBResultStatusCode.ERROR);
                noteResult.setErrMsg(String.format(ResManager.loadKDString("同步银企云异常:%s","SyncMappedAcctServiceImpl_0", "tmc-am-business"), resultBody));
            }
        }
    }

    /**
     * A fresh builder and data source are created on each call, both over this service's bills.
     */
    public IEBRequestBuilder getRequestBuilder() {
        return new SyncMappedAcctRequestBuilder(new SyncMappedAcctRequestDataSource(this.bills));
    }

    public String getEntityName() {
        return "am_proxyinquiryaccount";
    }

    public BankLogInfo getBankLogInfo() {
        return BankLogInfoElcFactory.generateBatchBankLog(this.bills);
    }

    @Override
    public List<NoteResult> getEBResult() {
        return this.result;
    }

    public String getServiceUrl() {
        return "/kapi/app/aqap/aqap_service";
    }

    /**
     * The bank category is resolved from the first bill's bank account number, so the whole batch
     * is handled under that one category.
     */
    public Long getBankCateId() {
        return BankCateHelper.getBankCateId(this.bills.get(0).getDynamicObject("bankacct").getString("number"));
    }
}
