/*
 * Blocks revoking clearing-house opening applications whose downstream ifm_accountacceptancebill
 * is already in status B. A first pass maps each clearing-house bill's id to the target bill id
 * returned by AmBotpHelper. One query then keeps only the targets in status B, and a second pass
 * adds an error to each bill whose mapped target is among them. The set ifmBillId is reused: it
 * first holds every target id, then only those in status B.
 */
package kd.tmc.am.business.validate.openacct;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.helper.AmBotpHelper;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 撤销单据时的校验器
 *
 */
public class BankAcctOpenUnSubmitValidator extends AbstractValidator {

    @Override
    public void validate() {
        // The entity name is taken from the first entity, so the array must be non-empty and all
        // bills are treated as one entity type.
        String entityName = dataEntities[0].getDataEntity().getDataEntityType().getName();
        String targetEntityName = "ifm_accountacceptancebill";

        Map<Long, Long> billIdMap = new HashMap<>();
        Set<Long> ifmBillId = new HashSet<>(10);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyObj = dataEntity.getDataEntity();
            String finOrgType = dyObj.getString("finorgtype");
            if (FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(finOrgType)) {
                Long pkValue = (Long) dyObj.getPkValue();
                Long targetBillId = AmBotpHelper.getTargetBill(entityName, pkValue, targetEntityName);
                // A target id of 0 is treated as no downstream bill, and such bills never enter
                // the map.
                if (targetBillId != 0) {
                    billIdMap.put(pkValue, targetBillId);
                    ifmBillId.add(targetBillId);
                }
            }
        }

        QFilter qFilter = new QFilter("id", "in", ifmBillId);
        qFilter.and("billstatus", "=", "B");
        DynamicObjectCollection ifmBills = QueryServiceHelper.query(targetEntityName, "id", qFilter.toArray());
        ifmBillId.clear();
        if (EmptyUtil.isNoEmpty(ifmBills)) {
            for (DynamicObject ifmBill : ifmBills) {
                ifmBillId.add(ifmBill.getLong("id"));
            }
        }

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyObj = dataEntity.getDataEntity();
            String finOrgType = dyObj.getString("finorgtype");
            if (FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(finOrgType)) {
                // For a bill without a mapped target, get returns null and contains is false, so
                // that bill gets no error.
                boolean contains = ifmBillId.contains(billIdMap.get((Long) dyObj.getPkValue()));
                if (contains){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("下游内部金融单据不为“暂存”状态，不允许操作撤销。", "BankAcctOpenUnSubmitValidator_1", "tmc-am-business"));
                }
            }
        }
    }
}
