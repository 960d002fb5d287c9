// Platform stand-in runtime: finds records by filters and builds flat query rows named by the selected paths.
package devkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * find scans every stored record in the entity's table and keeps those that pass all filters, and
 * load turns those into objects. query splits the select list into paths and aliases and takes the
 * first selected entry field. It then emits one row per entry row, or one per record when no entry
 * is selected, and fills each column with the first value the path resolves to.
 */
public class Query {

    /** stored records of the entity that pass the filters */
    public static List<Map<String, Object>> find(String entity, QFilter[] filters) {
        MainEntityType type = Meta.type(entity);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> raw : Store.table(entity).values()) {
            if (QFilter.testAll(filters, type, raw, Collections.emptyMap())) {
                found.add(raw);
            }
        }
        return found;
    }

    public static DynamicObject[] load(String entity, QFilter[] filters) {
        return Store.loadAll(entity, find(entity, filters)).toArray(new DynamicObject[0]);
    }

    /** flat rows: one per record, or one per entry row when an entry field is selected */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        MainEntityType type = Meta.type(entity);
        List<String[]> columns = new ArrayList<>();
        String entry = null;
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            columns.add(new String[]{parts[0], parts.length > 1 ? parts[parts.length - 1] : parts[0]});
            String head = parts[0].split("\\.")[0];
            DynamicProperty p = type.getProperty(head);
            if (entry == null && p != null && "entry".equals(p.getKind())) {
                entry = head;
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entity, true);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (Map<String, Object> raw : Store.table(entity).values()) {
            for (Map<String, Map<String, Object>> binding : bindings(raw, entry)) {
                if (!QFilter.testAll(filters, type, raw, binding)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                for (String[] column : columns) {
                    List<Object> values = Store.resolve(type, raw, column[0], binding);
                    row.putRaw(column[1], values.isEmpty() ? null : values.get(0));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Map<String, Object>>> bindings(Map<String, Object> raw, String entry) {
        List<Map<String, Map<String, Object>>> list = new ArrayList<>();
        List<Map<String, Object>> rows = entry == null ? null : (List<Map<String, Object>>) raw.get(entry);
        if (rows == null || rows.isEmpty()) {
            list.add(Collections.emptyMap());
            return list;
        }
        for (Map<String, Object> row : rows) {
            Map<String, Map<String, Object>> b = new HashMap<>();
            b.put(entry, row);
            list.add(b);
        }
        return list;
    }
}
