/*
 * Reopens closed bank accounts. process clears the close reason and close date, sets each account
 * back to the normal status and saves them. afterProcess then loads the proxy inquiry account
 * records whose bankacct points at those accounts, resets their status and enable values, and
 * saves them. getSelector adds the fields that process and afterProcess work on.
 */
package kd.tmc.am.business.opservice.bankacct;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;

/**
 * description:取消关闭
 */
public class BankAcctUnCloseService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("closereason");
        selector.add("closedate");
        selector.add("acctstatus");
        selector.add("bankaccountnumber");
        selector.add("issetbankinterface");
        selector.add("ctrlstrategy");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject bankAcct: dataEntities) {
            // The close reason and close date are blanked with empty strings, not set to null.
            bankAcct.set("closereason", "");
            bankAcct.set("closedate", "");
            bankAcct.set("acctstatus", BankAcctStatusEnum.NORMAL.getValue());
        }
        SaveServiceHelper.save(dataEntities);

    }
    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        // The primary keys of the reopened accounts become the in-filter on the proxy inquiry
        // records' bankacct field.
        Object[] pkValues = Arrays.stream(dataEntities).map(o -> o.getPkValue()).toArray();
        DynamicObject[] proxyAcctDc = BusinessDataServiceHelper.load("am_proxyinquiryaccount",
                "org,bankacct,currency,proxyinquiryaccount,status,enable,issync,syndate",
                new QFilter[]{new QFilter("bankacct", "in", pkValues)});
        // When no proxy inquiry record matches, nothing more is saved.
        if(proxyAcctDc != null && proxyAcctDc.length > 0){
            for (DynamicObject proxyAcct : proxyAcctDc) {
                // Every matching record gets status C and enable 1, whatever its previous values
                // were.
                proxyAcct.set("status", "C");
                proxyAcct.set("enable", "1");
            }
            SaveServiceHelper.save(proxyAcctDc);
        }
    }

}
