/*
 * Request body carrying the list of parent accounts, each with its child accounts, for
 * mapped-account synchronization.
 */
package kd.tmc.am.business.ebservice.entity;

import java.io.Serializable;
import java.util.List;

public class SyncMappedAcctRequestBody implements Serializable {
    /**
     * 请求明细
     */
    private List<SyncMappedAcctRequestBodyDetail> tables;

    public List<SyncMappedAcctRequestBodyDetail> getTables() {
        return tables;
    }

    public void setTables(List<SyncMappedAcctRequestBodyDetail> tables) {
        this.tables = tables;
    }
}
