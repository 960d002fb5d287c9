// Stand-in for the platform's kd.bos API: the metadata of a main entity (bill or base data).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    private final String table;

    public MainEntityType(String name, String table) {
        super(name);
        this.table = table;
    }

    /** the record set in the store; two entity names may share one */
    public String getTable() {
        return table;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collect(this, fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (DynamicProperty p : type.getProperties().values()) {
            fields.putIfAbsent(p.getName(), p);
            if (p instanceof EntryProp) {
                collect(((EntryProp) p).getDynamicCollectionItemPropertyType(), fields);
            }
        }
    }
}
