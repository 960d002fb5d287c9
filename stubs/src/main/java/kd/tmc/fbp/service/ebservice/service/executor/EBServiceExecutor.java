// Stand-in for the treasury framework (kd.tmc.fbp): runs a bank-enterprise service against the plain in-process
// stand-in of the bank-enterprise cloud, which records the request and answers with the accounts it was sent.
package kd.tmc.fbp.service.ebservice.service.executor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import devkit.Outside;
import kd.tmc.fbp.service.ebservice.service.IEBService;
import kd.tmc.fbp.service.ebservice.service.IEBServiceExecutor;

public class EBServiceExecutor implements IEBServiceExecutor {

    @Override
    public <T> T execute(IEBService<T> service) {
        if (!service.validate()) {
            return service.getEBResult();
        }
        String body = null;
        try {
            service.beforeRequest();
            String request = JSON.toJSONString(service.getRequestBuilder().buildRequest());
            service.getBankLogInfo();
            Outside.record("bank-enterprise cloud", service.getServiceUrl() + " bankcate=" + service.getBankCateId()
                    + " entity=" + service.getEntityName(), request);
            JSONObject requestBody = JSON.parseObject(request).getJSONObject("body");
            JSONObject answer = new JSONObject();
            answer.put("tables", requestBody == null ? null : requestBody.get("tables"));
            body = answer.toJSONString();
        } catch (RuntimeException e) {
            service.rollback(e.getMessage(), e);
            return service.getEBResult();
        }
        try {
            service.handleResultBody(body);
        } catch (RuntimeException e) {
            service.handleEBException(body, e.getMessage(), e);
        }
        return service.getEBResult();
    }
}
