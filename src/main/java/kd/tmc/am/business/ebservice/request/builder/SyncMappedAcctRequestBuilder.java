/*
 * Builds the mapped-account sync request. The base header gains the sync business type, the sync
 * operation name and the data source's sub-type, and the data source supplies the body.
 */
package kd.tmc.am.business.ebservice.request.builder;

import kd.tmc.am.business.ebservice.entity.SyncMappedAcctRequest;
import kd.tmc.am.business.ebservice.request.datasource.IBankAcctRequestDataSource;
import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.fbp.webapi.ebentity.EBRequest;

/**
 * description: 代理查询同步银企号
 *
 *
 */
public class SyncMappedAcctRequestBuilder extends AbstractBankAcctRequestBuilder {

    public SyncMappedAcctRequestBuilder(IBankAcctRequestDataSource dataSource) {
        super(dataSource);
    }

    @Override
    public EBRequest buildRequest() {
        SyncMappedAcctRequest request = new SyncMappedAcctRequest();
        // This call resolves to the overriding buildHeader, so the header already carries the sync
        // business type before the body is attached.
        request.setHeader(this.buildHeader());
        request.setBody(getDataSource().getSyncMappedAcctRequestBody());

        return request;
    }

    @Override
    protected EBHeader buildHeader() {
        EBHeader header = super.buildHeader();
        header.setBizType("syncMappedAcct");
        header.setSubBizType(getDataSource().getSubBizTypeOp());
        header.setOperationName("syncMappedAcct");

        return header;
    }


}
