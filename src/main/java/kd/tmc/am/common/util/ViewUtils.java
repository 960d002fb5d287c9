/*
 * Reports which entities reference a base-data object, scanning a fixed table of referenced
 * entity, referencing entity and referencing field, and querying only the rows for the object's
 * own entity.
 */
package kd.tmc.am.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ViewUtils {
    /** 引用基础资料的实体和字段 */
    private static final String[][] REFERENCES = {
            {"am_objecttype", "am_inventorygoodmanager", "objecttype"},
            {"am_objecttype", "am_holdgoodsinfos", "objectdetail.objecttype"},
            {"am_restrictedfundstype", "am_restrictedfundsmanager", "restrictedtype"},
    };

    /** 引用了该基础资料的实体，没有时为空 */
    public static String isRefrenced(DynamicObject obj) {
        List<String> referencedBy = new ArrayList<>();
        for (String[] ref : REFERENCES) {
            // Only rows whose first column matches the object's entity name are queried, so
            // am_objecttype checks two entities and am_restrictedfundstype checks one.
            if (ref[0].equals(obj.getDataEntityType().getName())
                    && QueryServiceHelper.exists(ref[1], new QFilter(ref[2], "=", obj.getPkValue()).toArray())) {
                referencedBy.add(ref[1]);
            }
        }
        // No hit yields an empty string. Two hits for an am_objecttype yield
        // am_inventorygoodmanager,am_holdgoodsinfos in table order.
        return String.join(",", referencedBy);
    }
}
