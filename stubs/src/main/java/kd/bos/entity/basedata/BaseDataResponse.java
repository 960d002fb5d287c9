// Stand-in for the platform's kd.bos API: answer of a base-data service.
package kd.bos.entity.basedata;

public class BaseDataResponse {
    private final boolean success;
    private final String errorMsg;

    public BaseDataResponse(boolean success, String errorMsg) {
        this.success = success;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
