/*
 * Throws an AmException with the batch-operation error when more than one bill is passed, which
 * stops the whole operation; null, empty or single-bill input passes.
 */
package kd.tmc.am.business.validate.closeacct;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class BankAcctCloseShowValidator extends AbstractTmcBizOppValidator {
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        if(null != dataEntity && dataEntity.length > 1)
            throw new AmException(new BankAcctErrorCode().BATCH_OP_ERROR());
    }
}
