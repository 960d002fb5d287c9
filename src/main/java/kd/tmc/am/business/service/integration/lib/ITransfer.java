/*
 * Contract for one target entity: records are matched on getKey, number by default, and the
 * handler calls beforeTransfer, transfer, then persistent in that order.
 */
package kd.tmc.am.business.service.integration.lib;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface ITransfer {

    default String getKey() {
        return "number";
    }

    String getTargetObjName();

    default void beforeTransfer(DynamicObject targetObj, Map<String, Object> param) { }

    void transfer(DynamicObject targetObj, Map<String, Object> param);

    SaveDataType persistent(DynamicObject targetObj, Map<String, Object> param);
}
