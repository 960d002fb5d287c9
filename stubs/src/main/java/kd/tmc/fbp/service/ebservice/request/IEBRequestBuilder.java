// Stand-in for the treasury framework (kd.tmc.fbp): builds a bank-enterprise request.
package kd.tmc.fbp.service.ebservice.request;

import kd.tmc.fbp.webapi.ebentity.EBRequest;

public interface IEBRequestBuilder {
    EBRequest buildRequest();
}
