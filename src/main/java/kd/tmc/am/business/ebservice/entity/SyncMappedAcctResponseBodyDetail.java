/*
 * One response row shaped like the request detail: a parent account and its child account list.
 * Both are stored and returned by reference, with no validation or copying.
 */
package kd.tmc.am.business.ebservice.entity;

import java.io.Serializable;
import java.util.List;

public class SyncMappedAcctResponseBodyDetail implements Serializable {

    private String parentAcct;
    private List<ChildAcctDetail> childAccts;

    public String getParentAcct() {
        return parentAcct;
    }

    public void setParentAcct(String parentAcct) {
        this.parentAcct = parentAcct;
    }

    public List<ChildAcctDetail> getChildAccts() {
        return childAccts;
    }

    public void setChildAccts(List<ChildAcctDetail> childAccts) {
        this.childAccts = childAccts;
    }
}
