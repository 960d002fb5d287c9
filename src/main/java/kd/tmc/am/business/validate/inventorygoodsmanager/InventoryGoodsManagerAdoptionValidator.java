/*
 * Guards the adoption action: every record in the batch must have goods status A, matched ignoring
 * case, and an adoption flag of false.
 */
package kd.tmc.am.business.validate.inventorygoodsmanager;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

/**
 * @description:备查账 领用的校验
 */
public class InventoryGoodsManagerAdoptionValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // 获取数据包
            DynamicObject dataObj = dataEntity.getDataEntity();
            // 获取单据状态
            String goodsStatus = dataObj.getString("goodstatus");
            // 获取领用状态
            Boolean adoptionStatus = dataObj.getBoolean("adoptionstatus");
            // 生效、未领用的可以进行领用操作，否者抛异常
            if (!goodsStatus.equalsIgnoreCase("A") || adoptionStatus) {
                // The exception leaves the loop at once, so one failing record rejects the whole
                // batch and records after it are not checked.
                throw new KDBizException(ResManager.loadKDString("只有未领用的已生效的实物才能领用", "InventoryGoodsManager_0", "tmc-am-business", new Object[0]));
            }
        }
    }

}
