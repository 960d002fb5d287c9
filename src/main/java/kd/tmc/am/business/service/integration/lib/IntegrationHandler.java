/*
 * Runs one integration call: normalizes the payload, finds the target record by the transfer's key
 * or creates one with the payload id, lets the transfer fill and save it, and returns the outcome
 * as a one-entry map.
 */
package kd.tmc.am.business.service.integration.lib;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class IntegrationHandler {

    private final Log logger = LogFactory.getLog(IntegrationHandler.class);

    private ITransfer transfer;

    public IntegrationHandler(ITransfer transfer) {
        this.transfer = transfer;
    }

    public Map<String, Object> transfer(Map<String, Object> param) {
        Map<String, Object> data = (Map<String, Object>) param.get("data");
        // Runs before the checks, so an id or key sent as the string "null" counts as missing.
        this.handleNullInfo(data);

        // id
        Object id = data.get("id");
        if (id == null) {
            throw new KDBizException(ResManager.loadKDString(
                    "参数中未包含id信息, 请检查集成方案", "IntegrationHandler_0",
                    "tmc-am-business"));
        }

        // keyValue
        Object keyValue = data.get(transfer.getKey());
        if (keyValue == null) {
            throw new KDBizException(String.format(ResManager.loadKDString(
                    "参数中未包含候选键%s信息, 请检查集成方案", "IntegrationHandler_1",
                    "tmc-am-business"), transfer.getKey()));
        }

        SaveDataType result;
        try {
            // The lookup loads only the id; a match is then reloaded in full by primary key so the
            // transfer sees all its fields.
            DynamicObject targetObj = TmcDataServiceHelper.loadSingle(transfer.getTargetObjName(),
                    "id", new QFilter[]{ new QFilter(transfer.getKey(), "=", keyValue) });
            if (targetObj == null) {
                // A new record takes the payload id as its primary key.
                targetObj = new DynamicObject(EntityMetadataCache.getDataEntityType(transfer.getTargetObjName()));
                targetObj.set("id", id);
            } else {
                targetObj = TmcDataServiceHelper.loadSingle(targetObj.getPkValue(), transfer.getTargetObjName());
            }

            // Begin Transfer
            transfer.beforeTransfer(targetObj, data);
            transfer.transfer(targetObj, data);
            result = transfer.persistent(targetObj, data);
        } catch (Exception e) {
            // Business errors pass through unchanged; anything else is logged and wrapped, with
            // its stack trace, into a business error.
            if (e instanceof KDBizException) {
                throw (KDBizException) e;
            }
            logger.error(e);
            throw new KDBizException(String.format(ResManager.loadKDString(
                    "转换失败, 请联系系统管理员, 错误信息:%s", "IntegrationHandler_2",
                    "tmc-am-business"), ExceptionUtils.getExceptionStackTraceMessage(e)));
        }
        // Keyed by the outcome name, such as INSERT, with the payload id as value.
        return result.toMap(id);
    }

    private void handleNullInfo(Map<String, Object> data) {
        // Iterates over a copy so the writes back into data never touch the map being iterated.
        for (Map.Entry<String, Object> entry : new HashMap<>(data).entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if ("null".equals(value)) {
                data.put(key, null);
            }
        }
    }
}
