// Stand-in for the platform's kd.bos API: the outcome of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private List<Object> successPkIds = new ArrayList<>();
    private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void setAllErrorInfo(List<OperateErrorInfo> allErrorInfo) {
        this.allErrorInfo = allErrorInfo;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("success=" + success + " pks=" + successPkIds);
        if (message != null) {
            s.append(" message=").append(message);
        }
        for (OperateErrorInfo e : allErrorInfo) {
            s.append("\n  error[").append(e.getPkValue()).append("]: ").append(e.getMessage());
        }
        return s.toString();
    }
}
