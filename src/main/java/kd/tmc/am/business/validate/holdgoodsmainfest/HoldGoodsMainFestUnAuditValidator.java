/*
 * Blocks unaudit of a goods manifest when any of its inventory goods appears in another
 * "am_holdgoods_use" record with a later audit date. Each entity is checked separately. A match
 * adds an error message rather than throwing, so the rest of the batch is still examined.
 */
package kd.tmc.am.business.validate.holdgoodsmainfest;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Module : 资产管理 -庶蓄资产实物变更
 * 反审核校验
 */

public class HoldGoodsMainFestUnAuditValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject manifestDo = dataEntity.getDataEntity();
            DynamicObjectCollection rows = manifestDo.getDynamicObjectCollection("entryentity");
            // 实物使用登记表
            String targetBillType = "am_holdgoods_use";
            // 验证需要生效的实物有没有在其他实物登记表里面进行使用或者登记变更
            List<Long> goodIdLst = new ArrayList<>();
            for (DynamicObject row : rows) {
                DynamicObject goods = row.getDynamicObject("inventorygood");
                // Rows without a good are skipped; if no row has one, no query runs and the entity
                // passes.
                if (goods != null) {
                    goodIdLst.add(Long.parseLong(goods.getPkValue().toString()));
                }
            }

            if (goodIdLst.size() > 0) {
                String selectField = "id,entryentity.inventorygood.id goodId,entryentity.inventorygood.name goodName,auditdate";
                QFilter qFilter = new QFilter("entryentity.inventorygood.id", "in", goodIdLst);
                // Excludes the manifest being unaudited so it cannot match itself.
                qFilter.and("id", "<>", manifestDo.getPkValue());
                // 根据审核时间来判断记录是不是最后一条数据
                qFilter.and("auditdate", ">", manifestDo.getDate("auditdate"));
                DynamicObjectCollection resultDt = QueryServiceHelper.query(targetBillType, selectField, qFilter.toArray(), null);
                // Any returned row is enough to fail the entity.
                if (resultDt.size() > 0) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("该实物状态不是已生效的或者该记录不是最后一次记录，不能反审核", "HoldGoodsManifest_0", "tmc-am-business"));
                }
            }
        }


    }
}
