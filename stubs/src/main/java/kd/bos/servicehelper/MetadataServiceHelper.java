// Stand-in for the platform's kd.bos API: entity metadata.
package kd.bos.servicehelper;

import devkit.Meta;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.type(entityNumber);
    }
}
