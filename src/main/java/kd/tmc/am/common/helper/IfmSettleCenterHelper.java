/*
 * Lists the ids of financial institutions whose type is clearing house and whose org is filled in.
 */
package kd.tmc.am.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;

public class IfmSettleCenterHelper {

    /** 已在内部金融开通（关联了组织）的结算中心 */
    public static List<Long> getOpenSettleCenterIds() {
        QFilter filter = new QFilter("finorgtype.type", "=", FinOrgTypeEnum.CLEARINGHOUSE.getValue());
        // The is-not-null test takes no comparison value, so null is passed as the third argument.
        filter.and("org", "is not null", null);
        List<Long> ids = new ArrayList<>();
        // Plain query rows are read by id, and an empty list comes back when nothing matches.
        for (DynamicObject row : QueryServiceHelper.query("bd_finorginfo", "id", filter.toArray())) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
