// Stand-in for the platform's kd.bos API: loads full, saveable objects from the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import devkit.Query;
import devkit.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Every method here ignores selectProperties and returns objects with all their properties, while
 * the platform loads only the listed ones; loadSingleFromCache reads the store directly, with no
 * cache.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return Query.load(entity, filters);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> list = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = Store.load(type.getName(), pk);
            if (obj != null) {
                list.add(obj);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.load(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) {
        return Store.load(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = Query.load(entity, filters);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(devkit.Meta.type(entity));
    }
}
