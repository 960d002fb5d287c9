/*
 * Runs the inherited fee-detail audit inside a newly opened transaction; if the inherited
 * processing throws, the exception is logged, the transaction is marked for rollback and the same
 * exception is rethrown.
 */
package kd.tmc.am.business.opservice.goods;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.business.opservice.feedetail.FeeDetailAuditService;

public class GoodsDetailFeeAuditService extends FeeDetailAuditService {
    private static final Log logger = LogFactory.getLog(GoodsDetailFeeAuditService.class);

    @Override
    public void process(DynamicObject[] dynamicObjects) throws KDException {
        try(TXHandle tx = TX.requiresNew()) {
            try {
                super.process(dynamicObjects);
            } catch (Exception ex) {
                logger.error(ex);
                // Marking rollback before rethrowing undoes the audit writes made in this
                // transaction when the handle closes.
                tx.markRollback();
                throw ex;
            }
        }
    }
}
