/*
 * Runs the inherited fee-detail save or submit inside a newly opened transaction and marks it for
 * rollback when that processing throws. Any exception raised inside, or while closing the
 * transaction, is replaced by a system-error KDException with a localized fee-detail processing
 * message.
 */
package kd.tmc.am.business.opservice.goods;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.feedetail.FeeDetailSaveOrSubmitOpService;

public class GoodsSaveOrSubmitDetailFeeOpService extends FeeDetailSaveOrSubmitOpService {

    @Override
    public void process(DynamicObject[] dynamicObjects) throws KDException {
        try(TXHandle tx = TX.requiresNew()){
            try {
                super.process(dynamicObjects);
            } catch (Exception e) {
                tx.markRollback();
                throw e;
            }
        }catch (Exception e){
            throw new KDException(BosErrorCode.systemError, new Object[]{ResManager.loadKDString("费用明细处理异常",
                    "GoodsSaveOrSubmitDetailFeeOpService_1", "tmc-am-business", new Object[0])});
        }
    }
}
