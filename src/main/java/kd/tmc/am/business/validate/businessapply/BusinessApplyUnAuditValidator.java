/*
 * Guards un-auditing a business apply against its downstream holding records in am_holdgoodsinfos,
 * which are linked by srcbillno equal to the apply's bill number. If any linked record is in a
 * status other than "A", an error is recorded and nothing is changed. Otherwise this validator
 * itself deletes all linked records before the un-audit goes ahead, so running it has a data side
 * effect.
 */
package kd.tmc.am.business.validate.businessapply;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 业务申请反审核校验
 */
public class BusinessApplyUnAuditValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject businessApply = dataEntity.getDataEntity();
            String billNo = businessApply.getString("billno");
            QFilter qFilters = new QFilter("srcbillno", "=", billNo);
            // Only id and billstatus are needed: the status decides the outcome and the ids feed
            // the delete.
            DataSet holdGoodsInfos = QueryServiceHelper.queryDataSet(this.getClass().getName(),"am_holdgoodsinfos", "id,billstatus", qFilters.toArray(),null);
            List<Long> idList = new ArrayList<>();
            if (holdGoodsInfos != null) {
                boolean canUnAudit = true;
                Iterator<Row> iterator = holdGoodsInfos.iterator();
                // With no downstream rows, canUnAudit stays true and idList stays empty, so the
                // delete below runs with an empty id list.
                if (iterator.hasNext()) {
                    while (iterator.hasNext()) {
                        Row resultRow = iterator.next();
                        String billStatus = resultRow.getString("billstatus");
                        // Example: linked records in states A, A and C give canUnAudit false, an
                        // error, and no deletion. States A and A delete both records.
                        if (billStatus.equalsIgnoreCase("A")) {
                            idList.add(resultRow.getLong("id"));
                        } else {
                            // 任一下游单据非暂存即不能反审核
                            canUnAudit = false;
                        }
                    }
                } else {
                    canUnAudit = true;
                }
                // The decision is made only after every row is read, so one non-"A" record blocks
                // deletion of all of them.
                if (!canUnAudit) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("选择的业务申请已下推生成下游单据，且下游单据处于非暂存状态，所以不能反审核",
                            "BusinessApply_0", "tmc-am-opplugin"));
                }else{
                    //删除持仓信息
                    DeleteServiceHelper.delete("am_holdgoodsinfos",new QFilter[]{new QFilter("id","in",idList)});
                }
                // The data set is closed only inside the null check, after both the error branch
                // and the delete branch.
                holdGoodsInfos.close();
            }
        }
    }
}
