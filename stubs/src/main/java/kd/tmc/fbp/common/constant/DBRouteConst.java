// Stand-in for the treasury framework (kd.tmc.fbp): database routes.
package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

public class DBRouteConst {
    public static final DBRoute BASE = new DBRoute("base");
    public static final DBRoute SYS = new DBRoute("sys");
    public static final DBRoute TMC = new DBRoute("tmc");
}
