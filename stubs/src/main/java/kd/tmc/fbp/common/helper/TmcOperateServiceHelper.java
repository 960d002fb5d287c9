// Stand-in for the treasury framework (kd.tmc.fbp): runs operations through the platform's operation engine.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String op, String entity, DynamicObject[] objs, OperateOption option) {
        return OperationServiceHelper.executeOperate(op, entity, objs, option);
    }

    public static OperationResult execOperate(String op, String entity, Object[] pks, OperateOption option) {
        return OperationServiceHelper.executeOperate(op, entity, pks, option);
    }

    public static OperationResult execOperate(String op, String entity, Object[] pks, OperateOption option, boolean flag) {
        return OperationServiceHelper.executeOperate(op, entity, pks, option);
    }

    /** the result's messages, one after another */
    public static String decodeErrorMsg(OperationResult result) {
        StringBuilder msg = new StringBuilder();
        for (OperateErrorInfo error : result.getAllErrorInfo()) {
            msg.append(error.getMessage()).append(' ');
        }
        return msg.toString().trim();
    }
}
