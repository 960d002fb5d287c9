/*
 * Pushes each am_accopenbill bill onward one at a time, choosing between two push operations by an
 * IFM application parameter read for that bill's company.
 */
package kd.tmc.am.business.opservice.openacct;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;

public class BankAcctOpenPushService extends AbstractTmcBizOppService {


    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            DynamicObject company = data.getDynamicObject("company");
            // The parameter is read per bill using its company's id, so bills from different
            // companies in one batch can take different operations. The value is cast straight to
            // boolean.
            boolean innerAcctFromApply = (boolean) TmcParameterHelper.getAppParameter(TmcAppEnum.IFM.getId(), company.getLong("id"), "ifm_001");
            String opKey = innerAcctFromApply ? "push_innerapply" : "push_inneracct";
            TmcOperateServiceHelper.execOperate(opKey, "am_accopenbill", new DynamicObject[]{data}, OperateOption.create());
        }
    }
}
