/*
 * Turns a list of bills, each referencing a bank account under "bankacct", into a sync request.
 * The request has one table entry per distinct bank account, and each entry lists the enabled
 * proxy inquiry accounts stored for that account. The header getters read the first bill only, so
 * every method expects a non-empty bills list.
 */
package kd.tmc.am.business.ebservice.request.datasource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.business.ebservice.entity.ChildAcctDetail;
import kd.tmc.am.business.ebservice.entity.SyncMappedAcctRequestBody;
import kd.tmc.am.business.ebservice.entity.SyncMappedAcctRequestBodyDetail;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class SyncMappedAcctRequestDataSource implements IBankAcctRequestDataSource{

    private static final Log logger = LogFactory.getLog(SyncMappedAcctRequestDataSource.class);

    /**
     * Bills whose "bankacct" reference drives every method; set only by the one-argument
     * constructor.
     */
    private List<DynamicObject> bills;

    public SyncMappedAcctRequestDataSource(){

    }

    public SyncMappedAcctRequestDataSource(List<DynamicObject> bills) {
        this.bills = bills;
    }

    @Override
    public SyncMappedAcctRequestBody getSyncMappedAcctRequestBody() {
        // Collapses repeated bank accounts, so each appears once in the request; e.g. bills on
        // accounts 11, 11 and 12 give [11, 12].
        Object[] distinctBankAcctIds = bills.stream().map(bill -> bill.getDynamicObject("bankacct").getLong("id")).distinct().toArray();
        logger.info("SyncMappedAcctRequestDataSource getSyncMappedAcctRequestBody distinctBankAcctIds = " + Arrays.toString(distinctBankAcctIds));
        DynamicObject[] bankAccounts = TmcDataServiceHelper.load(distinctBankAcctIds, EntityMetadataCache.getDataEntityType("bd_accountbanks"));
        SyncMappedAcctRequestBody body = new SyncMappedAcctRequestBody();
        List<SyncMappedAcctRequestBodyDetail> bodyDetailList = new ArrayList<>(bills.size());
        // Iterates the loaded accounts rather than the bills, so the number of table entries
        // equals the number of distinct accounts found.
        for (DynamicObject bankAccount : bankAccounts){
            SyncMappedAcctRequestBodyDetail bodyDetail = new SyncMappedAcctRequestBodyDetail();
            bodyDetail.setParentAcct(bankAccount.getString("number"));
            // Selects the proxy inquiry accounts whose bankacct matches the primary key of the
            // current bank account.
            QFilter qFilter = new QFilter("bankacct","=",bankAccount.getPkValue());
            // 查询该银行账户下的订阅/映射账号
            DynamicObject[] proxyInquiryAccounts = TmcDataServiceHelper.load("am_proxyinquiryaccount","id,bankacct,bank,currency,proxyinquiryaccount,currency,enable",new QFilter[]{qFilter});
            List<ChildAcctDetail> childAcctDetails = new ArrayList<>(proxyInquiryAccounts.length);
            // An account with no enabled proxy accounts still gets a table entry, with an empty
            // child list.
            bodyDetail.setChildAccts(childAcctDetails);
            for(DynamicObject proxyInquiryAccount : proxyInquiryAccounts){
                // Disabled proxy accounts are skipped, so only enabled ones are sent.
                if(proxyInquiryAccount.getBoolean("enable")){
                    ChildAcctDetail childAcctDetail = new ChildAcctDetail();
                    childAcctDetail.setAccNo(proxyInquiryAccount.getString("proxyinquiryaccount"));
                    childAcctDetail.setCurrency(proxyInquiryAccount.getDynamicObject("currency").getString("number"));
                    // A missing bank reference yields an empty SWIFT code instead of a null
                    // dereference.
                    childAcctDetail.setSwiftCode(proxyInquiryAccount.getDynamicObject("bank") == null ? "" : proxyInquiryAccount.getDynamicObject("bank").getString("swift_code"));
                    childAcctDetails.add(childAcctDetail);
                }
            }
            bodyDetailList.add(bodyDetail);
        }
        body.setTables(bodyDetailList);
        return body;
    }

    @Override
    public String getAcctNo() {
        // The header account number comes from the first bill's bank account, even when the bills
        // span several accounts.
        return this.bills.get(0).getDynamicObject("bankacct").getString("number");
    }

    @Override
    public String getCurrency() {
        // Currency is taken from the first bill, and an empty string is returned when that bill
        // has no currency.
        DynamicObject dynamicObject = this.bills.get(0).getDynamicObject("currency");
        if(dynamicObject != null){
            return dynamicObject.getString("number");
        }
        return "";
    }

    @Override
    public String getSubBizTypeOp() {
        return "syncMappedAcct";
    }
}
