// Platform stand-in runtime: the in-memory record store behind the kd.bos service helpers, with snapshots for rollback.
package devkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;

/**
 * Keeps each entity's records as plain maps in a TreeMap keyed by id, grouped by the entity's
 * table name. Ids come from a shared counter that starts at 100001 and is reset by clear. toRaw
 * and fromRaw convert between objects and these maps: references are stored as ids and read back
 * as Ref values, multi-references as id lists held in fbasedataid rows, and entries as nested row
 * lists. Dates are copied in both directions, so an object never shares a Date with the store.
 * save assigns a new id when the id is 0 and numbers entry rows whose seq is 0 by their position.
 * resolve walks a dotted path through entries and references, and an entry bound in bindings
 * narrows to its one row. snapshot and restore deep-copy the whole store, so a saved snapshot is
 * unchanged by later writes.
 */
public class Store {
    /** a reference by id, resolved from the store when first read */
    public static class Ref {
        public final String entity;
        public final Long id;

        public Ref(String entity, Long id) {
            this.entity = entity;
            this.id = id;
        }

        public DynamicObject resolve() {
            return load(entity, id);
        }
    }

    private static Map<String, TreeMap<Long, Map<String, Object>>> tables = new LinkedHashMap<>();
    private static long nextId = 100001;

    public static void clear() {
        tables = new LinkedHashMap<>();
        nextId = 100001;
    }

    public static long newId() {
        return nextId++;
    }

    public static TreeMap<Long, Map<String, Object>> table(String entity) {
        String table = Meta.type(entity).getTable();
        return tables.computeIfAbsent(table, t -> new TreeMap<>());
    }

    public static Map<String, TreeMap<Long, Map<String, Object>>> tables() {
        return tables;
    }

    public static DynamicObject load(String entity, Object id) {
        Long pk = Values.toLong(id);
        Map<String, Object> raw = pk == null ? null : table(entity).get(pk);
        return raw == null ? null : fromRaw(Meta.type(entity), raw);
    }

    public static List<DynamicObject> loadAll(String entity, Collection<Map<String, Object>> raws) {
        List<DynamicObject> list = new ArrayList<>();
        for (Map<String, Object> raw : raws) {
            list.add(fromRaw(Meta.type(entity), raw));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public static DynamicObject fromRaw(DynamicObjectType type, Map<String, Object> raw) {
        DynamicObject obj = new DynamicObject(type);
        for (DynamicProperty p : type.getProperties().values()) {
            Object v = raw.get(p.getName());
            if (v == null && !raw.containsKey(p.getName())) {
                continue;
            }
            switch (p.getKind()) {
                case "ref":
                    obj.putRaw(p.getName(), v == null ? null : new Ref(refEntity(p, raw), Values.toLong(v)));
                    break;
                case "mref":
                    DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                    for (Object id : (List<Object>) v) {
                        rows.addNew().putRaw("fbasedataid", new Ref(p.getRefEntity(), Values.toLong(id)));
                    }
                    break;
                case "entry":
                    DynamicObjectCollection entry = obj.getDynamicObjectCollection(p.getName());
                    for (Map<String, Object> row : (List<Map<String, Object>>) v) {
                        entry.add(fromRaw(entry.getItemType(), row));
                    }
                    break;
                default:
                    obj.putRaw(p.getName(), v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        obj.setFromDatabase(true);
        return obj;
    }

    public static Map<String, Object> toRaw(DynamicObject obj) {
        Map<String, Object> raw = new LinkedHashMap<>();
        DynamicObjectType type = obj.getDataEntityType();
        if (obj.getLong("id") == 0) {
            obj.set("id", newId());
        }
        for (DynamicProperty p : type.getProperties().values()) {
            Object v = obj.getRaw(p.getName());
            switch (p.getKind()) {
                case "ref":
                    raw.put(p.getName(), Values.toLong(v));
                    break;
                case "mref":
                    List<Long> ids = new ArrayList<>();
                    for (DynamicObject row : (DynamicObjectCollection) v) {
                        Long id = Values.toLong(row.getRaw("fbasedataid"));
                        if (id != null) {
                            ids.add(id);
                        }
                    }
                    raw.put(p.getName(), ids);
                    break;
                case "entry":
                    List<Map<String, Object>> rows = new ArrayList<>();
                    int seq = 1;
                    for (DynamicObject row : (DynamicObjectCollection) v) {
                        if (row.getInt("seq") == 0) {
                            row.set("seq", seq);
                        }
                        seq++;
                        rows.add(toRaw(row));
                    }
                    raw.put(p.getName(), rows);
                    break;
                default:
                    raw.put(p.getName(), v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        return raw;
    }

    public static void save(DynamicObject obj) {
        if (!(obj.getDataEntityType() instanceof MainEntityType)) {
            throw new KDException(null, "只能保存主实体：" + obj.getDataEntityType().getName());
        }
        Map<String, Object> raw = toRaw(obj);
        table(obj.getDataEntityType().getName()).put((Long) raw.get("id"), raw);
    }

    public static void delete(String entity, Object id) {
        table(entity).remove(Values.toLong(id));
    }

    /** values of a field path on a stored record; an entry bound in bindings yields its one row */
    @SuppressWarnings("unchecked")
    public static List<Object> resolve(DynamicObjectType type, Map<String, Object> raw, String path,
                                       Map<String, Map<String, Object>> bindings) {
        if (raw == null) {
            return Collections.emptyList();
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        DynamicProperty p = type.getProperty(head);
        if (p == null) {
            throw new KDException(null, "实体" + type.getName() + "不存在属性" + head);
        }
        Object v = raw.get(head);
        List<Object> out = new ArrayList<>();
        switch (p.getKind()) {
            case "entry":
                DynamicObjectType rowType = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                List<Map<String, Object>> rows = bindings.containsKey(head)
                        ? Collections.singletonList(bindings.get(head)) : (List<Map<String, Object>>) v;
                for (Map<String, Object> row : rows == null ? Collections.<Map<String, Object>>emptyList() : rows) {
                    if (rest == null) {
                        out.add(row.get("id"));
                    } else {
                        out.addAll(resolve(rowType, row, rest, bindings));
                    }
                }
                return out;
            case "ref":
            case "mref":
                List<Object> ids = "ref".equals(p.getKind()) ? Collections.singletonList(v) : (List<Object>) v;
                for (Object id : ids) {
                    if (rest == null || "id".equals(rest)) {
                        out.add(id);
                    } else if (id != null) {
                        MainEntityType ref = Meta.type(refEntity(p, raw));
                        out.addAll(resolve(ref, table(ref.getName()).get(Values.toLong(id)), rest, bindings));
                    }
                }
                return out;
            default:
                out.add(v);
                return out;
        }
    }

    /** a deep copy of an object or entry row, references shared */
    public static DynamicObject copy(DynamicObject obj, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        for (DynamicProperty p : type.getProperties().values()) {
            Object v = obj.getRaw(p.getName());
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) copy.getRaw(p.getName());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row, rows.getItemType()));
                }
            } else {
                copy.putRaw(p.getName(), v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        return copy;
    }

    /** the referenced entity; "@field" names the sibling field that holds it (a reference to any base data) */
    public static String refEntity(DynamicProperty p, Map<String, Object> values) {
        String ref = p.getRefEntity();
        return ref != null && ref.startsWith("@") ? String.valueOf(values.get(ref.substring(1))) : ref;
    }

    public static Map<String, TreeMap<Long, Map<String, Object>>> snapshot() {
        return copy(tables);
    }

    public static void restore(Map<String, TreeMap<Long, Map<String, Object>>> snapshot) {
        tables = copy(snapshot);
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T v) {
        if (v instanceof TreeMap) {
            TreeMap<Object, Object> m = new TreeMap<>();
            ((Map<Object, Object>) v).forEach((k, x) -> m.put(k, copy(x)));
            return (T) m;
        }
        if (v instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            ((Map<Object, Object>) v).forEach((k, x) -> m.put(k, copy(x)));
            return (T) m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            ((List<Object>) v).forEach(x -> l.add(copy(x)));
            return (T) l;
        }
        return v instanceof Date ? (T) new Date(((Date) v).getTime()) : v;
    }
}
