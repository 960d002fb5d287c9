// Stand-in for the platform's kd.bos API: a data object typed by the module's entity metadata.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import devkit.Store;
import devkit.Values;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private boolean fromDatabase;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty p : type.getProperties().values()) {
            values.put(p.getName(), defaultValue(p));
        }
    }

    private static Object defaultValue(DynamicProperty p) {
        switch (p.getKind()) {
            case "entry":
                return new DynamicObjectCollection(((EntryProp) p).getDynamicCollectionItemPropertyType());
            case "mref":
                return new MulBasedataDynamicObjectCollection(devkit.Meta.mulRowType(p));
            default:
                return Values.convert(p, null);
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return new DataEntityState(fromDatabase);
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    @Override
    public Object getPkValue() {
        // Always reads the field named id, while the platform reads whatever property the entity
        // type declares as its primary key.
        return values.get("id");
    }

    private DynamicProperty property(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p == null && !type.isOpen()) {
            throw new KDException(null, "实体" + type.getName() + "不存在属性" + name);
        }
        return p;
    }

    public Object get(String name) {
        if (type.isOpen() && values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name) == null) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            if (head == null) {
                return null;
            }
            throw new KDException(null, "属性" + name + "无法取值");
        }
        property(name);
        Object v = values.get(name);
        if (v instanceof Store.Ref) {
            v = ((Store.Ref) v).resolve();
            values.put(name, v);
        }
        return v;
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        DynamicProperty ref = p == null && name.endsWith("_id") ? type.getProperty(name.substring(0, name.length() - 3)) : null;
        if (ref != null) {
            // "<basedata>_id": the reference set by id
            values.put(ref.getName(), Values.convert(ref, Values.toLong(value), Store.refEntity(ref, values)));
            return;
        }
        if (p == null) {
            property(name);
            values.put(name, value);
            return;
        }
        if ("mref".equals(p.getKind())) {
            MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(devkit.Meta.mulRowType(p));
            if (value instanceof Collection) {
                for (Object o : (Collection<?>) value) {
                    DynamicObject src = (DynamicObject) o;
                    DynamicObject row = src.getDataEntityType().getProperty("fbasedataid") != null ? src : wrap(rows, src);
                    rows.add(row);
                }
            }
            values.put(name, rows);
            return;
        }
        values.put(name, Values.convert(p, value, Store.refEntity(p, values)));
    }

    private static DynamicObject wrap(DynamicObjectCollection rows, DynamicObject target) {
        DynamicObject row = new DynamicObject(rows.getItemType());
        row.set("fbasedataid", target);
        return row;
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v == null ? null : v instanceof Date ? Values.format((Date) v) : v.toString();
    }

    public long getLong(String name) {
        Long v = Values.toLong(get(name));
        return v == null ? 0L : v;
    }

    public int getInt(String name) {
        Long v = Values.toLong(get(name));
        return v == null ? 0 : v.intValue();
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** raw value as held, references unresolved (for the store) */
    public Object getRaw(String name) {
        return values.get(name);
    }

    public void putRaw(String name, Object value) {
        values.put(name, value);
    }

    /** the values as held (query rows: column name to value) */
    public Map<String, Object> rawValues() {
        return new HashMap<>(values);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
