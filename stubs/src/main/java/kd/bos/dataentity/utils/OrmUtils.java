// Stand-in for the platform's kd.bos API: copies a data object.
package kd.bos.dataentity.utils;

import devkit.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OrmUtils {
    public static Object clone(DynamicObject obj, DynamicObjectType type, boolean clearPk, boolean onlyDbProperty) {
        return Store.copy(obj, type);
    }
}
