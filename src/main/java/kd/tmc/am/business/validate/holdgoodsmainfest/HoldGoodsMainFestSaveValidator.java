/*
 * Validates a goods manifest on save. For each entity it gathers the referenced inventory goods
 * and rejects the save when another manifest in status A or B already lists any of them. It also
 * requires at least one row and checks each good's current state against the business type through
 * isCheck. For the "change" type it further requires a non-empty change list with no repeated
 * property type and a value for changed goods name and start date. It also requires a valid date
 * range, using the stored goods' dates for whichever bound is not being changed. Most failures
 * throw KDBizException; the empty-value check only adds a message.
 */
package kd.tmc.am.business.validate.holdgoodsmainfest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HoldGoodsMainFestSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        List<Long> targetPkList = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            targetPkList.clear();
            // 进行变更的实物
            DynamicObject manifestDo = dataEntity.getDataEntity();
            String businessType = manifestDo.getString("businesstype");

            // 校验实物同时只能在一张单据中编辑，不能交叉。
            DynamicObjectCollection entryEntity = manifestDo.getDynamicObjectCollection("entryentity");
            targetPkList = entryEntity.stream().map(y -> {
                DynamicObject inventGood = y.getDynamicObject("inventorygood");
                return Long.parseLong(inventGood.getPkValue().toString());
            }).collect(Collectors.toList());

            // Loaded once and reused both by isCheck and by the date comparisons for the change
            // type further down.
            DynamicObject[] inventGoodsDo = BusinessDataServiceHelper.load(targetPkList.toArray(), EntityMetadataCache.getDataEntityType("am_inventorygoodmanager"));

            List<String> statusLs = new ArrayList<>();
            statusLs.add("A");
            statusLs.add("B");
            // Matches a different "am_holdgoods_use" record (the id "not in" excludes the one
            // being saved) in status A or B that shares at least one inventory good with this
            // manifest.
            QFilter[] filters = {new QFilter("entryentity.inventorygood.id", "in", targetPkList), new QFilter("status", "in", statusLs), new QFilter("id", "not in", manifestDo.getPkValue())};
            DynamicObject manifestBill = BusinessDataServiceHelper.loadSingleFromCache("am_holdgoods_use", filters);
            if (null != manifestBill) {
                throw new KDBizException(ResManager.loadKDString("保存失败，存在实物正在被编辑。", "HoldGoodsManifest_8", "tmc-am-business"));
            }

            //校验财产列表不能为空
            if (entryEntity == null || entryEntity.size() <= 0) {
                throw new KDBizException(ResManager.loadKDString("业务单据请至少选择一个实物。", "HoldGoodsManifest_11", "tmc-am-business"));
            }

            // A single good in a disallowed state fails the whole manifest.
            boolean flag =isCheck(inventGoodsDo, businessType);
            if (!flag) {
                throw new KDBizException(ResManager.loadKDString("保存失败，存在实物状态已经被改变。", "HoldGoodsManifest_12", "tmc-am-business"));
            }

            if (businessType.equalsIgnoreCase("change")) {
                // 如果是变更业务，校验变更列表中的数据
                DynamicObjectCollection changeDc = manifestDo.getDynamicObjectCollection("changeentryentity");
                if (changeDc == null || changeDc.size() <= 0) {
                    throw new KDBizException(ResManager.loadKDString("变更业务变更列表不能为空。", "HoldGoodsManifest_4", "tmc-am-business"));
                } else {
                    Date startDate = null;
                    Date endDate = null;
                    // Repeats are caught by list against set size: property types goodsname,
                    // startdate, goodsname give 3 against 2 and throw.
                    List<String> properTypeList = changeDc.stream().map(y -> y.getString("propertytype")).collect(Collectors.toList());
                    Set<String> properTypeSet = new HashSet<>(properTypeList);
                    if (properTypeList.size() != properTypeSet.size()) {
                        throw new KDBizException(ResManager.loadKDString("变更列表需要修改的变更属性重复，无法保存。", "HoldGoodsManifest_1", "tmc-am-business"));
                    }

                    // 读取变更后的日期，并校验变更后属性值
                    int i = 0;
                    for (DynamicObject changeDy : changeDc) {
                        // Incremented before use so messages report one-based rows: the first
                        // change row is row 1.
                        i++;
                        String propertyType = changeDy.getString("propertytype");
                        if (propertyType.equalsIgnoreCase("startdate")) {
                            // The new date sits in a field named "c" plus the property type, so
                            // "startdate" reads "cstartdate".
                            startDate = (Date) changeDy.get("c" + propertyType);
                        } else if (propertyType.equalsIgnoreCase("enddate")) {
                            endDate = (Date) changeDy.get("c" + propertyType);
                        }

                        String afterChangeValue = changeDy.getString("afterchange");

                        // 实物名称和生效日期变更后的值不能为空
                        if (afterChangeValue.isEmpty() && (propertyType.equalsIgnoreCase("goodsname") || propertyType.equalsIgnoreCase("startdate"))) {
                            this.addMessage(dataEntity, String.format(ResManager.loadKDString("变更信息中第%1$s行变更后属性值字段不能为空，请删除该行变更记录后再保存。", "HoldGoodsManifest_7", "tmc-am-business"), i));
                        }
                    }

                    //失效日期不能早于生效日期，未变更的一方取库存实物的日期。
                    flag = false;
                    // With both bounds changed they are compared to each other; an end date one
                    // day before the start throws, while equal dates pass because before is
                    // strict.
                    if (startDate != null && endDate != null) {
                        flag = endDate.before(startDate);
                        if (flag) {
                            throw new KDBizException(ResManager.loadKDString("变更列表失效日期不能早于生效日期。", "HoldGoodsManifest_2", "tmc-am-business"));
                        }
                    } else if (startDate != null) {
                        // Only a new start date: it must not fall after any loaded good's stored
                        // end date; goods without an end date are skipped.
                        for (DynamicObject holdGood : inventGoodsDo) {
                            Date srcEndDate = holdGood.getDate("enddate");
                            if (srcEndDate != null) {
                                flag = srcEndDate.before(startDate);
                                if (flag) {
                                    throw new KDBizException(ResManager.loadKDString("变更列表生效日期不能晚于库存实物的失效日期。", "HoldGoodsManifest_5", "tmc-am-business"));
                                }
                            }
                        }
                    } else if (endDate != null) {
                        // Only a new end date: it must not fall before any loaded good's stored
                        // start date.
                        for (DynamicObject holdGood : inventGoodsDo) {
                            Date srcStartDate = holdGood.getDate("startdate");
                            flag = endDate.before(srcStartDate);
                            if (flag) {
                                throw new KDBizException(ResManager.loadKDString("变更列表失效日期不能早于库存实物的生效日期。", "HoldGoodsManifest_6", "tmc-am-business"));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Goods whose goodstatus is B always pass. Every other good must have goodstatus A for the
     * listed business types. adoption, logout and invalid also reject goods flagged by
     * adoptionstatus, while transfer and return require that flag. Unlisted business types pass
     * every good, and one failing good makes the result false.
     */
    private boolean isCheck(DynamicObject[] inventGoodsDos, String businessType) {
        boolean result = true;
        for(DynamicObject invGoodDy : inventGoodsDos){
            String goodStatus = invGoodDy.getString("goodstatus");
            boolean adoptionStatus = invGoodDy.getBoolean("adoptionstatus");
            if(!goodStatus.equalsIgnoreCase("B")){
                switch (businessType){
                    case "change":
                        if(!goodStatus.equalsIgnoreCase("A")){
                            result = false;
                        }
                        break;
                    case "adoption":
                    case "logout":
                    case "invalid":
                        if(!goodStatus.equalsIgnoreCase("A") || adoptionStatus){
                            result = false;
                        }
                        break;
                    case "transfer":
                    case "return":
                        if(!goodStatus.equalsIgnoreCase("A") || !adoptionStatus){
                            result = false;
                        }
                        break;
                    case "loss":
                        if(!goodStatus.equalsIgnoreCase("A")){
                            result = false;
                        }
                        break;
                }
            }
        }
        return result;
    }


}
