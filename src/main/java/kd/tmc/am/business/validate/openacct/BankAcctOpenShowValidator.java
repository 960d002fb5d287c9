/*
 * Allows the operation only on a single, audited opening application. More than one entity throws
 * AmException with the batch-operation error before any bill is examined. Each bill whose
 * billstatus differs from the audit value then gets a localized status error.
 */
package kd.tmc.am.business.validate.openacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 开户申请单服务端校验：不支持批量操作，仅已审核单据可操作
 *
 */
public class BankAcctOpenShowValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Returns a new list holding only billstatus; the parent's selector result is not included
        // in it.
        super.getSelector();
        List<String> selector = new ArrayList<String>();
        selector.add("billstatus");    //单据状态
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // A null array or a single entity passes this guard; the loop below then reads
        // this.dataEntities rather than the parameter.
        if (null != dataEntity && dataEntity.length > 1) {
            throw new AmException(new BankAcctErrorCode().BATCH_OP_ERROR());
        }
        AmBizResource amBizResource = new AmBizResource();
        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject openBill = data.getDataEntity();
            if (!openBill.get("billstatus").equals(BillStatusEnum.AUDIT.getValue())) {
                this.addErrorMessage(data, amBizResource.getOpenacctShowacctStatuserror());
            }
        }
    }
}
