// Stand-in for the treasury framework (kd.tmc.fbp): runs a bank-enterprise service.
package kd.tmc.fbp.service.ebservice.service;

public interface IEBServiceExecutor {
    <T> T execute(IEBService<T> service);
}
