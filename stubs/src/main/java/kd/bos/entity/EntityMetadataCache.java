// Stand-in for the platform's kd.bos API: entity metadata by entity number.
package kd.bos.entity;

import devkit.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.type(entityNumber);
    }
}
