// Stand-in for the platform's kd.bos API: removes records from the store.
package kd.bos.servicehelper.operation;

import java.util.Map;

import devkit.Query;
import devkit.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static void delete(DynamicObjectType type, DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.delete(type.getName(), obj.getPkValue());
        }
    }

    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (Map<String, Object> raw : Query.find(entity, filters)) {
            Store.delete(entity, raw.get("id"));
            count++;
        }
        return count;
    }
}
