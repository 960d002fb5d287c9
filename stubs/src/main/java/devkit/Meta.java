// Platform stand-in runtime: builds entity types from the module's metadata (src/main/resources/metadata.json).
package devkit;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDException;

public class Meta {
    private static JSONObject source;
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final Map<String, DynamicObjectType> MUL_ROWS = new HashMap<>();

    private static synchronized JSONObject source() {
        if (source == null) {
            source = resource("/metadata.json");
        }
        return source;
    }

    /** a JSON resource of the module (metadata.json, operations.json) */
    public static JSONObject resource(String name) {
        try (InputStream in = Meta.class.getResourceAsStream(name)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean exists(String entity) {
        return source().containsKey(entity);
    }

    public static synchronized MainEntityType type(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            Object def = source().get(entity);
            if (def == null) {
                throw new KDException(null, "实体不存在：" + entity);
            }
            String table = def instanceof String ? (String) def : entity;
            type = new MainEntityType(entity, table);
            fill(type, source().getJSONObject(table));
            TYPES.put(entity, type);
        }
        return type;
    }

    private static void fill(DynamicObjectType type, JSONObject fields) {
        type.addProperty(prop(new DynamicProperty(), "id", "long", null));
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            if (f.getValue() instanceof JSONObject) {
                EntryProp entry = (EntryProp) prop(new EntryProp(), f.getKey(), "entry", null);
                DynamicObjectType row = new DynamicObjectType(f.getKey());
                row.addProperty(prop(new IntegerProp(), "seq", "int", null));
                fill(row, (JSONObject) f.getValue());
                entry.setItemType(row);
                type.addProperty(entry);
                continue;
            }
            String[] kind = f.getValue().toString().split(":");
            type.addProperty(prop(newProp(kind[0]), f.getKey(), kind[0], kind.length > 1 ? kind[1] : null));
        }
    }

    private static DynamicProperty newProp(String kind) {
        switch (kind) {
            case "text": return new TextProp();
            case "bool": return new BooleanProp();
            case "int": return new IntegerProp();
            case "decimal": return new DecimalProp();
            case "amount": return new AmountProp();
            case "date": return new DateProp();
            case "combo": return new ComboProp();
            case "ref": return new BasedataProp();
            case "mref": return new MulBasedataProp();
            case "long": return new DynamicProperty();
            default: throw new IllegalArgumentException("unknown field kind " + kind);
        }
    }

    private static DynamicProperty prop(DynamicProperty p, String name, String kind, String ref) {
        p.init(name, kind, ref);
        return p;
    }

    /** row type of a multi-basedata field: fbasedataid refers to the base data */
    public static synchronized DynamicObjectType mulRowType(DynamicProperty p) {
        return MUL_ROWS.computeIfAbsent(p.getRefEntity(), ref -> {
            DynamicObjectType row = new DynamicObjectType(ref + "_mul");
            row.addProperty(prop(new DynamicProperty(), "id", "long", null));
            row.addProperty(prop(new DynamicProperty(), "fpkid", "long", null));
            row.addProperty(prop(new BasedataProp(), "fbasedataid", "ref", ref));
            return row;
        });
    }
}
