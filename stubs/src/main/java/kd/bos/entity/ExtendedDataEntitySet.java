// Stand-in for the platform's kd.bos API: the target bills of a conversion, by entity.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class ExtendedDataEntitySet {
    private final List<ExtendedDataEntity> rows = new ArrayList<>();

    public void add(ExtendedDataEntity row) {
        rows.add(row);
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityNumber) {
        return rows.stream().filter(r -> r.getDataEntity().getDataEntityType().getName().equals(entityNumber))
                .toArray(ExtendedDataEntity[]::new);
    }
}
