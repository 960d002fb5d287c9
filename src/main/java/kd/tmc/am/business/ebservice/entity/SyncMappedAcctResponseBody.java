/*
 * Response body holding the returned rows of the mapped-account sync, each row a parent account
 * with its child accounts.
 */
package kd.tmc.am.business.ebservice.entity;

import java.io.Serializable;
import java.util.List;

public class SyncMappedAcctResponseBody implements Serializable {
    /**
     * 应答结果
     */
    private List<SyncMappedAcctResponseBodyDetail> tables;

    public List<SyncMappedAcctResponseBodyDetail> getTables() {
        return tables;
    }

    public void setTables(List<SyncMappedAcctResponseBodyDetail> tables) {
        this.tables = tables;
    }
}
