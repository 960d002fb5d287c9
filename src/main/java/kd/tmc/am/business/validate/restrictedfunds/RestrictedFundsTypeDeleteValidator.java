/*
 * Stops deletion of a disabled type that ViewUtils.isRefrenced reports as referenced, and adds an
 * error to that entry only.
 */
package kd.tmc.am.business.validate.restrictedfunds;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.tmc.am.common.util.ViewUtils;

public class RestrictedFundsTypeDeleteValidator extends AbstractValidator {
    public static final String ENABLE = "enable";
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject objectType = dataEntity.getDataEntity();
            boolean isEnable = objectType.getBoolean(ENABLE);
            // Enabled types skip the reference lookup and get no error here.
            if(!isEnable){
                String ref = ViewUtils.isRefrenced(objectType);
                // A non-empty result from isRefrenced counts as referenced.
                if (!StringUtils.isEmpty(ref)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("该类型已被引用，无法删除。", "BusinessApply_0", "tmc-am-business", new Object[0]));
                }
            }
        }
    }
}
