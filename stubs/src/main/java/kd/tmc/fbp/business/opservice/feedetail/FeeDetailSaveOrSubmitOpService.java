// Stand-in for the treasury framework (kd.tmc.fbp): keeps the bill's fee-detail rows (entry feedetail) in step with
// the operation; save or submit: fee rows not yet registered become registered (A).
package kd.tmc.fbp.business.opservice.feedetail;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class FeeDetailSaveOrSubmitOpService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject bill : dataEntities) {
            for (DynamicObject row : bill.getDynamicObjectCollection("feedetail")) {
                if (row.getString("feestatus").isEmpty()) {
                    row.set("feestatus", "A");
                }
            }
        }
    }
}
