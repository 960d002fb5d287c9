/*
 * Guards the loss-report action by goods status alone: each record must have status A, matched
 * ignoring case, and the first that does not throws.
 */
package kd.tmc.am.business.validate.inventorygoodsmanager;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

/**
 * @description:备查账 挂失的校验
 */
public class InventoryGoodsManagerLossValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Unlike the other goods actions, the adoption flag is not read, so adopted and unadopted
        // goods both pass when the status is A.
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // 获取数据包
            DynamicObject dataObj = dataEntity.getDataEntity();
            // 获取单据状态
            String goodsStatus = dataObj.getString("goodstatus");
            // 只有生效的才能挂失
            if (!goodsStatus.equalsIgnoreCase("A")) {
                throw new KDBizException(ResManager.loadKDString("只有已生效的实物才能挂失", "InventoryGoodsManager_3", "tmc-am-business", new Object[0]));
            }
        }
    }

}
