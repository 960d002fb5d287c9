// Stand-in for the treasury framework (kd.tmc.fbp): result of an RPC or upgrade, serialised as JSON.
package kd.tmc.fbp.common.constant;

public class RpcResult {
    private RpcResultStatusCode statusCode = RpcResultStatusCode.SUCCESS;
    private String message;

    public RpcResultStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(RpcResultStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
