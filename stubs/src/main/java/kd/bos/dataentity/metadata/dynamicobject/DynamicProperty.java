// Stand-in for the platform's kd.bos API: a field with its kind, built from the module's metadata.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String kind;
    private String refEntity;

    public void init(String name, String kind, String refEntity) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
    }

    public String getName() {
        return name;
    }

    /** text, bool, int, long, decimal, amount, date, combo, ref, mref, entry */
    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public String getDisplayName() {
        return name;
    }
}
