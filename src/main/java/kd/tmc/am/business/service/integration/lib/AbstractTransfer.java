/*
 * Base for transfers that keeps the target object and payload in fields for subclass helpers,
 * saves the target through the standard save operation, and parses payload dates.
 */
package kd.tmc.am.business.service.integration.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

public abstract class AbstractTransfer implements ITransfer {

    protected DynamicObject targetObj;

    protected Map<String, Object> param;

    /**
     * Must run before transfer, since subclass helpers read these fields rather than their
     * arguments.
     */
    @Override
    public void beforeTransfer(DynamicObject targetObj, Map<String, Object> param) {
        this.targetObj = targetObj;
        this.param = param;
    }

    @Override
    public SaveDataType persistent(DynamicObject targetObj, Map<String, Object> param) {
        TmcOperateServiceHelper.execOperate("save", targetObj.getDataEntityType().getName(),
                new DynamicObject[]{ targetObj }, OperateOption.create());
        return this.isNewData() ? SaveDataType.INSERT : SaveDataType.UPDATE;
    }

    public boolean isNewData() {
        return !TmcDataServiceHelper.isFromDatabase(targetObj);
    }

    /**
     * Tries a full timestamp with milliseconds first, then a plain date; null input or text
     * matching neither gives null. Formatters are made per call because SimpleDateFormat is not
     * thread-safe.
     */
    protected Date strToDate(String dateString) {
        if (dateString == null) return null;
        SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return timeFmt.parse(dateString);
        } catch (ParseException e) {
            try {
                return dateFmt.parse(dateString);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    /**
     * A null map throws; a missing zh_CN entry yields null.
     */
    protected String getValueZhCN(Map<String, String> value) {
        return value.get("zh_CN");
    }
}
