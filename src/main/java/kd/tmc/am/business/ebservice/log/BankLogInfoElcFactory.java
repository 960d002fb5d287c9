/*
 * Builds one bank log entry for a batch of proxy-inquiry account records. Each record adds a
 * detail line carrying its id, number, org and bank account id.
 */
package kd.tmc.am.business.ebservice.log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.log.bean.BankLogDetail;
import kd.tmc.fbp.service.ebservice.log.BankLogInfo;

/**
 * 代理查询账户银企日志工厂
 * 
 */
public class BankLogInfoElcFactory {

    public static BankLogInfo generateBatchBankLog(List<DynamicObject> dataList) {
        BankLogInfo logInfo = new BankLogInfo();

        List<BankLogDetail> detailList = new ArrayList<>(dataList.size());
        logInfo.setLogDetailList(detailList);
        String entityName = "am_proxyinquiryaccount";

        // Currency and org for the header come from the first record only, so the list must be
        // non-empty; get(0) on an empty list throws IndexOutOfBoundsException.
        Long currencyId = dataList.get(0).getLong("currency.id");
        logInfo.setPayCurrencyId(currencyId);
        DynamicObject org = dataList.get(0).getDynamicObject("org");
        logInfo.setOrgid(org.getLong("id"));

        // Amounts are set to zero at both header and detail level; no amount is read from the
        // records.
        logInfo.setPayTotalAmt(BigDecimal.ZERO);
        logInfo.setEntityName(entityName);
        BankLogDetail bankDetail;
        DynamicObject bankAcct;
        for (DynamicObject data : dataList) {
            bankDetail = new BankLogDetail();
            bankDetail.setBillId(data.getLong("id"));
            bankDetail.setBillNumber(data.getString("proxyinquiryaccount"));
            bankDetail.setBillType(entityName);
            bankDetail.setBillOrgId(data.getDynamicObject("org").getLong("id"));
            bankAcct = data.getDynamicObject("bankacct");
            bankDetail.setAcctBankId(bankAcct.getLong("id"));
            bankDetail.setPayAmt(BigDecimal.ZERO);
            detailList.add(bankDetail);
        }
        return logInfo;
    }


}
