/*
 * Reads and deletes rows of botp_link, which records the target bill generated from a source bill
 * by push-down.
 */
package kd.tmc.am.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 单据下推关系（botp_link）。
 */
public class AmBotpHelper {

    /** 下推生成的目标单id，没有时为0 */
    public static Long getTargetBill(String srcEntity, Long srcId, String targetEntity) {
        QFilter filter = new QFilter("srcentity", "=", srcEntity);
        filter.and("srcid", "=", srcId);
        filter.and("tgtentity", "=", targetEntity);
        // queryOne yields at most one link, and 0 stands for no link, so callers must treat 0 as
        // absent rather than as an id.
        DynamicObject link = QueryServiceHelper.queryOne("botp_link", "tgtid", filter.toArray());
        return link == null ? 0L : link.getLong("tgtid");
    }

    public static void deleteBotpRation(Long srcId, Long targetId) {
        // Every link between the two ids is removed, whatever the source or target entity types
        // are.
        QFilter filter = new QFilter("srcid", "=", srcId);
        filter.and("tgtid", "=", targetId);
        DeleteServiceHelper.delete("botp_link", filter.toArray());
    }
}
