// Stand-in for the platform's kd.bos API: base-data management permission change (the platform's base-data control;
// the stand-in records the call and moves the records' createorg to the new org).
package kd.bos.servicehelper.basedata;

import java.util.List;

import devkit.Engine;
import devkit.Outside;

public class BaseDataServiceHelper {
    public static void managePermChange(String entity, List<Long> dataIds, Long newOrgId) {
        Outside.record("platform", "managePermChange", entity, dataIds, newOrgId);
        Engine.change(entity, dataIds, "createorg", newOrgId);
    }
}
