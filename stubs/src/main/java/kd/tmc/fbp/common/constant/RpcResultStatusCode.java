// Stand-in for the treasury framework (kd.tmc.fbp): status of an RPC result.
package kd.tmc.fbp.common.constant;

public enum RpcResultStatusCode {
    SUCCESS, ERROR
}
