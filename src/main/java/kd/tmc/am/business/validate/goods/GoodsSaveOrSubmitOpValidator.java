/*
 * Rejects save or submit of a record whose "objectdetail" collection is null or empty, adding a
 * localized message to each failing entity instead of throwing, so every entity in the batch is
 * still checked.
 */
package kd.tmc.am.business.validate.goods;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Module : 资产管理 -庶蓄资产台账
 * 保存和提交操作时，进行校验
 */
public class GoodsSaveOrSubmitOpValidator extends AbstractTmcBizOppValidator {
    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // Each entity is judged on its own, and addMessage ties the error to that entity before
        // the loop moves on.
        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject info = data.getDataEntity();
            DynamicObjectCollection dynamicObjectCollection = info.getDynamicObjectCollection("objectdetail");
            if (EmptyUtil.isEmpty(dynamicObjectCollection) ||  dynamicObjectCollection.size() <= 0) {
                addMessage(data, ResManager.loadKDString("至少一行详细信息","GoodsSaveOrSubmitOpValidator_1", "tmc-am-business"));
            }
        }
    }
}
