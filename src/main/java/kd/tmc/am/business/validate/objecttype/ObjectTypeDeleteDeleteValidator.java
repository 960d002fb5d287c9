/*
 * Blocks deleting object types that are disabled and still referenced: for each entity being
 * deleted it reads the enable flag and, only when that flag is off, asks ViewUtils.isRefrenced for
 * a reference string. A non-empty result adds a localized error to that entity.
 */
package kd.tmc.am.business.validate.objecttype;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.tmc.am.common.util.ViewUtils;

/**
 * 对象类型删除校验：未启用且已被引用的类型不允许删除
 */
public class ObjectTypeDeleteDeleteValidator extends AbstractValidator {

    public static final String ENABLE = "enable"; // 启用

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject objectType = dataEntity.getDataEntity();
            boolean isEnable = objectType.getBoolean(ENABLE);
            // Enabled types skip the reference lookup, so they never get this error.
            if (!isEnable){
                String ref = ViewUtils.isRefrenced(objectType);
                if (!StringUtils.isEmpty(ref)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("该类型已被引用，无法删除。", "BusinessApply_0", "tmc-am-business"));
                }
            }
        }
    }
}
