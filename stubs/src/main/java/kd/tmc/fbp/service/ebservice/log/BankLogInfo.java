// Stand-in for the treasury framework (kd.tmc.fbp): the bank log of one bank-enterprise request.
package kd.tmc.fbp.service.ebservice.log;

import java.math.BigDecimal;
import java.util.List;

import kd.tmc.fbp.common.log.bean.BankLogDetail;

public class BankLogInfo {
    private List<BankLogDetail> logDetailList;
    private Long payCurrencyId;
    private long orgid;
    private BigDecimal payTotalAmt;
    private String entityName;

    public void setLogDetailList(List<BankLogDetail> logDetailList) { this.logDetailList = logDetailList; }
    public void setPayCurrencyId(Long payCurrencyId) { this.payCurrencyId = payCurrencyId; }
    public void setOrgid(long orgid) { this.orgid = orgid; }
    public void setPayTotalAmt(BigDecimal payTotalAmt) { this.payTotalAmt = payTotalAmt; }
    public void setEntityName(String entityName) { this.entityName = entityName; }
}
