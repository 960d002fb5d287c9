// Stand-in for the treasury framework (kd.tmc.fbp): the bank-enterprise result of one bill.
package kd.tmc.fbp.service.ebservice.data;

public class NoteResult {
    private Long billId;
    private EBResultStatusCode statusCode;
    private String errMsg;

    public Long getBillId() { return billId; }
    public void setBillId(long billId) { this.billId = billId; }
    public EBResultStatusCode getStatusCode() { return statusCode; }
    public void setStatusCode(EBResultStatusCode statusCode) { this.statusCode = statusCode; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
}
