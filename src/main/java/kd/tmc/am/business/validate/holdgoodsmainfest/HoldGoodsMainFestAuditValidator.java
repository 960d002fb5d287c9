/*
 * Runs at audit of a goods manifest to confirm that every inventory good in its "entryentity" rows
 * is still in a state the manifest's "businesstype" allows. For each entity it collects the goods'
 * primary keys, reloads those goods from "am_inventorygoodmanager" and hands them to isCheck with
 * the business type. A false result throws KDBizException, which aborts the whole audit rather
 * than flagging one entity.
 */
package kd.tmc.am.business.validate.holdgoodsmainfest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HoldGoodsMainFestAuditValidator extends AbstractValidator {

    @Override
    public void validate() {
        List<Long> targetPkList = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            targetPkList.clear();
            // 进行变更的实物
            DynamicObject manifestDo = dataEntity.getDataEntity();
            String businessType = manifestDo.getString("businesstype");
            // 校验所选的财产列表中的实物当前的状态是否已被改变
            DynamicObjectCollection entryEntity = manifestDo.getDynamicObjectCollection("entryentity");
            // Each row must reference an inventory good; its key is turned into a Long through its
            // string form.
            targetPkList = entryEntity.stream().map(y -> {
                DynamicObject inventGood = y.getDynamicObject("inventorygood");
                return Long.parseLong(inventGood.getPkValue().toString());
            }).collect(Collectors.toList());
            // Goods are reloaded rather than read from the rows so the check sees their current
            // stored status.
            DynamicObject[] inventGoodsDos = BusinessDataServiceHelper.load(targetPkList.toArray(), EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));

            boolean flag =isCheck(inventGoodsDos, businessType);
            if (!flag) {
                throw new KDBizException(ResManager.loadKDString("审核失败，存在实物状态已经被改变。", "HoldGoodsManifest_13", "tmc-am-business"));
            }
        }
    }

    /**
     * Returns false if any loaded good conflicts with the business type. "adoption" rejects goods
     * already flagged by adoptionstatus, while "transfer" and "return" reject goods without that
     * flag. "logout", "invalid" and "loss" reject goods whose goodstatus is E, C or D
     * respectively, compared ignoring case. Any other business type, or an empty array, yields
     * true.
     */
    private boolean isCheck(DynamicObject[] inventGoodsDos, String businessType) {
        boolean result = true;
        for(DynamicObject invGoodDy : inventGoodsDos){
            String goodStatus = invGoodDy.getString("goodstatus");
            boolean adoptionStatus = invGoodDy.getBoolean("adoptionstatus");
            switch (businessType) {
                case "adoption":
                    if(adoptionStatus) {
                        result = false;
                    }
                    break;
                case "logout":
                    if(goodStatus.equalsIgnoreCase("E")) {
                        result = false;
                    }
                    break;
                case  "invalid":
                    if(goodStatus.equalsIgnoreCase("C")) {
                        result = false;
                    }
                    break;
                case  "transfer":
                case  "return":
                    if(!adoptionStatus) {
                        result = false;
                    }
                    break;
                case  "loss":
                    if(goodStatus.equalsIgnoreCase("D")) {
                        result = false;
                    }
                    break;
            }
        }
        return result;
    }

}
