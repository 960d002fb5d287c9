// Stand-in for the treasury framework (kd.tmc.fbp): one bank-enterprise service call, driven by the executor.
package kd.tmc.fbp.service.ebservice.service;

import kd.tmc.fbp.service.ebservice.log.BankLogInfo;
import kd.tmc.fbp.service.ebservice.request.IEBRequestBuilder;

public interface IEBService<T> {
    boolean validate();

    void beforeRequest();

    IEBRequestBuilder getRequestBuilder();

    String getServiceUrl();

    Long getBankCateId();

    String getEntityName();

    BankLogInfo getBankLogInfo();

    void handleResultBody(String body);

    void handleEBException(String body, String errMsg, Exception e);

    void rollback(String errMsg, Exception e);

    T getEBResult();
}
