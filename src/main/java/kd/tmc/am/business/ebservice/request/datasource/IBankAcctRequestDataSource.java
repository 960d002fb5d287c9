/*
 * Supplies a request body plus the account number, currency and sub-operation values used to build
 * a bank request.
 */
package kd.tmc.am.business.ebservice.request.datasource;

import kd.tmc.am.business.ebservice.entity.SyncMappedAcctRequestBody;

public interface IBankAcctRequestDataSource {

    SyncMappedAcctRequestBody getSyncMappedAcctRequestBody();

    String getAcctNo();

    String getCurrency();

    String getSubBizTypeOp();
}
