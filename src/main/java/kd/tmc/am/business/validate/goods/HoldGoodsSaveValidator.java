/*
 * Validates held-goods records before save in two passes. The first pass walks every
 * "objectdetail" row of every entity. It collects non-empty "objectno" values into one shared set,
 * and it throws as soon as a row's "entryentity" lists the same "billinfo" twice. The second pass
 * runs only when that set is non-empty. It queries "am_inventorygoodmanager" once for all
 * collected numbers and throws on the first detail row whose object number is already stored
 * there. Every failure throws KDBizException, so the operation stops at the first problem found.
 */
package kd.tmc.am.business.validate.goods;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class HoldGoodsSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Shared by all entities so the inventory lookup is a single query for the whole batch; 2
        // is only the initial capacity.
        Set<String> objectNoSet = new HashSet<String>(2);
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject holdGood = dataEntity.getDataEntity();
            DynamicObjectCollection objectDetails = holdGood.getDynamicObjectCollection("objectdetail");

            // 收集实物编号，并校验同一实物下关联单据编号不能重复
            if (objectDetails != null && objectDetails.size() > 0) {
                for (DynamicObject objectDetail : objectDetails) {
                    String objNo = objectDetail.getString("objectno");
                    if (EmptyUtil.isNoEmpty(objNo)) {
                        objectNoSet.add(objNo);
                    }
                    // 关联单据编号是否重复
                    DynamicObjectCollection entryEntities = objectDetail.getDynamicObjectCollection("entryentity");
                    if (entryEntities != null && entryEntities.size() > 0) {
                        // Duplicates show up as a size gap between list and set: billinfo values
                        // X, Y, X give 3 against 2 and the save is rejected; two null values also
                        // collapse to one set entry and count as a repeat.
                        List<String> billInfoList = entryEntities.stream().map(y -> y.getString("billinfo")).collect(Collectors.toList());
                        Set<String> billInfoSet = new HashSet<>(billInfoList);
                        if (billInfoList.size() != billInfoSet.size()) {
                            throw new KDBizException(
                                    ResManager.loadKDString("关联单据编号重复，无法保存。", "HoldGoods_1", "tmc-am-business"));
                        }
                    }
                }
            }
        }

        // No query is issued when no detail row carried an object number.
        if (EmptyUtil.isNoEmpty(objectNoSet)) {
            QFilter qFilter = new QFilter("number", "in", objectNoSet);
            DynamicObjectCollection queryDo = QueryServiceHelper.query("am_inventorygoodmanager", "number", qFilter.toArray());
            if (EmptyUtil.isNoEmpty(queryDo)) {
                Set<String> existNumbers = queryDo.stream().map(o -> o.getString("number")).collect(Collectors.toSet());
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject holdGood = dataEntity.getDataEntity();
                    DynamicObjectCollection objectDetails = holdGood.getDynamicObjectCollection("objectdetail");
                    // 校验实物编号不能与已有库存实物重复
                    if (objectDetails != null && objectDetails.size() > 0) {
                        for (DynamicObject objectDetail : objectDetails) {
                            String objNo = objectDetail.getString("objectno");
                            // The message names the first conflicting number met, in entity and
                            // row order.
                            if (existNumbers.contains(objNo)) {
                                throw new KDBizException(
                                        String.format(ResManager.loadKDString("实物编号【%s】重复，无法保存。", "HoldGoods_2", "tmc-am-business"), objNo));
                            }
                        }
                    }
                }
            }
        }
    }

}
