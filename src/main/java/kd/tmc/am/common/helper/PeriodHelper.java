/*
 * Finds the org's period whose range contains the date, with both bounds inclusive, so a date
 * equal to begindate or enddate matches.
 */
package kd.tmc.am.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PeriodHelper {

    /** 组织在该日期所在的期间，没有时为0 */
    public static Long getPeriodId(long orgId, Date date) {
        QFilter filter = new QFilter("org", "=", orgId);
        filter.and("begindate", "<=", date);
        filter.and("enddate", ">=", date);
        // queryOne yields at most one period, so overlapping periods would give just one of their
        // ids.
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "id", filter.toArray());
        return period == null ? 0L : period.getLong("id");
    }
}
