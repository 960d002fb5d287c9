/*
 * Also guards unaudit of a goods manifest, but picks the bill type to search from the business
 * type. change, logout, loss and invalid search "am_holdgoods_update", and every other type
 * searches "am_holdgoods_use". It then looks for a record in status C with a greater id than this
 * manifest that lists one of the same goods whose goodstatus is A. When one exists, it adds an
 * error for the entity.
 */
package kd.tmc.am.business.validate.holdgoodsmainfest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

public class UnAuditValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject manifestDo = dataEntity.getDataEntity();
            DynamicObjectCollection holdGoods = manifestDo.getDynamicObjectCollection("entryentity");
            String businessType = manifestDo.getString("businesstype");

            // 验证需要生效的实物有没有在其他实物登记表里面进行使用或者登记变更
            String targetBillType = "am_holdgoods_use";
            // Lower-cased with Locale.ROOT so the match ignores case regardless of the default
            // locale; "Change" still selects the update bill.
            switch (businessType.toLowerCase(Locale.ROOT)) {
                case "change":
                case "logout":
                case "loss":
                case "invalid":
                    // 这些业务类型查询实物变更登记表
                    targetBillType = "am_holdgoods_update";
                    break;
                default:
                    break;
            }
            List<Long> goodIdLst = new ArrayList<>();
            for (DynamicObject goods : holdGoods) {
                // The good key is read directly, so each row is expected to reference a good.
                goodIdLst.add(Long.parseLong(goods.getDynamicObject("inventorygood").getPkValue().toString()));
            }

            // A manifest with no rows runs no query and passes.
            if (goodIdLst.size() > 0) {
                String selectField = "id,entryentity.inventorygood.id goodId,entryentity.inventorygood.name goodName";
                QFilter qFilter = new QFilter("status", "=", "C");
                qFilter.and("entryentity.inventorygood.id", "in", goodIdLst);
                qFilter.and("entryentity.inventorygood.goodstatus", "=", "A");
                // Only records with a greater id than this manifest are counted, not records
                // ordered by audit date.
                qFilter.and("id", ">", manifestDo.getPkValue());
                DynamicObjectCollection resultDt = QueryServiceHelper.query(targetBillType, selectField, qFilter.toArray(), null);
                if (resultDt.size() > 0) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("该实物状态不是已生效的或者该记录不是最后一次使用记录，不能反审核", "HoldGoodsManifest_0", "tmc-am-opplugin"));
                }
            }
        }


    }
}
