// Stand-in for the treasury framework (kd.tmc.fbp): keeps the bill's fee-detail rows (entry feedetail) in step with
// the operation; audit: fee rows are confirmed (C).
package kd.tmc.fbp.business.opservice.feedetail;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class FeeDetailAuditService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject bill : dataEntities) {
            for (DynamicObject row : bill.getDynamicObjectCollection("feedetail")) {
                if (true) {
                    row.set("feestatus", "C");
                }
            }
        }
    }
}
