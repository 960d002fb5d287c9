// Stand-in for the treasury framework (kd.tmc.fbp): data access over the platform's service helpers.
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        return BusinessDataServiceHelper.load(ids, type);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entity, fields, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return BusinessDataServiceHelper.loadSingle(pk, entity, fields);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return BusinessDataServiceHelper.loadSingle(pk, type.getName());
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entity, fields, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entity, fields, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : BusinessDataServiceHelper.load(entity, fields, filters)) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }

    public static boolean exists(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingle(pk, entity) != null;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return QueryServiceHelper.exists(entity, filters);
    }

    /** the multi-basedata rows (fbasedataid) of the target's field for the given base data */
    public static DynamicObjectCollection generateMultiPropValue(DynamicObject target, String prop, DynamicObject[] values) {
        DynamicObjectCollection rows = new DynamicObjectCollection(target.getDynamicObjectCollection(prop).getItemType());
        for (DynamicObject value : values) {
            rows.addNew().set("fbasedataid", value);
        }
        return rows;
    }

    public static boolean isFromDatabase(DynamicObject obj) {
        return obj.getDataEntityState().getFromDatabase();
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        DB.execute(route, sql, params);
    }
}
