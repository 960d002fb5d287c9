// Stand-in for the treasury framework (kd.tmc.fbp): status of a bank-enterprise result.
package kd.tmc.fbp.service.ebservice.data;

public enum EBResultStatusCode {
    SUCCESS, ERROR, ROLLBACK
}
