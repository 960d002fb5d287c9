/*
 * Bank-enterprise request for the mapped-account sync: the inherited header plus a body holding
 * the detail rows.
 */
package kd.tmc.am.business.ebservice.entity;

import kd.tmc.fbp.webapi.ebentity.EBRequest;

public class SyncMappedAcctRequest extends EBRequest {
    /**
     * 请求字段
     */
    private SyncMappedAcctRequestBody body;

    public SyncMappedAcctRequestBody getBody() {
        return body;
    }

    public void setBody(SyncMappedAcctRequestBody body) {
        this.body = body;
    }
}
