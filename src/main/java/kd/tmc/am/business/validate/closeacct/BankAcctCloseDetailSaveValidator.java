/*
 * Rejects a close-detail record whose closedate is not strictly earlier than the current moment,
 * adding the close-date error text from AmBizResource.
 */
package kd.tmc.am.business.validate.closeacct;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class BankAcctCloseDetailSaveValidator extends AbstractTmcBizOppValidator {

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject closeDetail = data.getDataEntity();
            Date closeDate = closeDetail.getDate("closedate");
            // Equality also fails: a closedate equal to the current instant is not before new
            // Date(), so only instants already in the past pass.
            if(!closeDate.before(new Date()))
                addErrorMessage(data, amBizResource.getClosedateError());
        }
    }
}
