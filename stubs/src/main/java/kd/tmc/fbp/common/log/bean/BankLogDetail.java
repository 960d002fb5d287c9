// Stand-in for the treasury framework (kd.tmc.fbp): one bank-log line per bill.
package kd.tmc.fbp.common.log.bean;

import java.math.BigDecimal;

public class BankLogDetail {
    private long billId;
    private String billNumber;
    private String billType;
    private long billOrgId;
    private long acctBankId;
    private BigDecimal payAmt;

    public void setBillId(long billId) { this.billId = billId; }
    public void setBillNumber(String billNumber) { this.billNumber = billNumber; }
    public void setBillType(String billType) { this.billType = billType; }
    public void setBillOrgId(long billOrgId) { this.billOrgId = billOrgId; }
    public void setAcctBankId(long acctBankId) { this.acctBankId = acctBankId; }
    public void setPayAmt(BigDecimal payAmt) { this.payAmt = payAmt; }
}
