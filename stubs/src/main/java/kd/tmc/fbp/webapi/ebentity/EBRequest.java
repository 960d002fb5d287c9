// Stand-in for the treasury framework (kd.tmc.fbp): a bank-enterprise request.
package kd.tmc.fbp.webapi.ebentity;

import java.io.Serializable;

public class EBRequest implements Serializable {
    private EBHeader header;

    public EBHeader getHeader() {
        return header;
    }

    public void setHeader(EBHeader header) {
        this.header = header;
    }
}
