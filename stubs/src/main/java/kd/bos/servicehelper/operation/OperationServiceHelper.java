// Stand-in for the platform's kd.bos API: runs a registered operation through the stand-in's operation engine.
package kd.bos.servicehelper.operation;

import devkit.Engine;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] objs, OperateOption option) {
        return Engine.run(opKey, entity, objs, option);
    }

    public static OperationResult executeOperate(String opKey, String entity, Object[] pks, OperateOption option) {
        return Engine.run(opKey, entity, Engine.load(entity, pks), option);
    }
}
