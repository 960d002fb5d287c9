// Stand-in for the platform's kd.bos API: value of a multi-basedata field (rows carry fbasedataid).
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(DynamicObjectType itemType) {
        super(itemType);
    }
}
