// Stand-in for the platform's kd.bos API: writes objects to the store, assigning ids.
package kd.bos.servicehelper.operation;

import devkit.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.save(obj);
        }
        return objs;
    }

    public static void update(DynamicObject obj) {
        Store.save(obj);
    }
}
