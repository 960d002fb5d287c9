// Stand-in for the platform's kd.bos API: the type of a DynamicObject (entity or entry row).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    /** flat query rows: any property name is accepted */
    private final boolean open;

    public DynamicObjectType(String name) {
        this(name, false);
    }

    public DynamicObjectType(String name, boolean open) {
        this.name = name;
        this.open = open;
    }

    public String getName() {
        return name;
    }

    public boolean isOpen() {
        return open;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }
}
