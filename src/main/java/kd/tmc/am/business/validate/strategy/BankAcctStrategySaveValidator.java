/*
 * Checks bank account strategy records before save and adds an error message to the record for
 * each rule it breaks, instead of throwing. The name check reads the database; the pay-limit,
 * limit-strategy and balance-limit checks read only the record and its limit-way entries. All
 * checks run in turn, so one record can collect several messages.
 */
package kd.tmc.am.business.validate.strategy;

import java.math.BigDecimal;
import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.common.enums.LimitWayEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BankAcctStrategySaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject strategy = dataEntity.getDataEntity();
            String name = strategy.getString("name");
            boolean isInnerStrategy = strategy.getBoolean("isinnerstrategy");
            Long pkValue = strategy.getLong("id");
            DynamicObject[] sameNameStrategies = TmcDataServiceHelper.load("am_strategy", "id", new QFilter[]{new QFilter("name", "=", name), new QFilter("isinnerstrategy", "=", isInnerStrategy)});
            // the name must be unique among strategies of the same inner/outer kind
            if ((EmptyUtil.isEmpty(pkValue) && EmptyUtil.isNoEmpty(sameNameStrategies)) || EmptyUtil.isNoEmpty(pkValue) && sameNameStrategies.length > 0 && sameNameStrategies[0].getLong("id") != pkValue) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("{0}：\"名称\"，已存在。", "BankAcctStrategySaveValidator_0", "tmc-am-business", new Object[]{strategy.getString("number")}));
            }
            boolean isPayLimit = (Boolean)strategy.get("ispaylimit");
            if (isPayLimit) {
                DynamicObjectCollection limitWayEntry = strategy.getDynamicObjectCollection("limitwayentry");
                // With pay limit on, an empty limit-way entry list is an error by itself, and no
                // entry checks run.
                if (limitWayEntry.size() == 0) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("开启账户支付限额后需维护详细的限定方式。", "BankAcctStrategySaveValidator_1", "tmc-am-business", new Object[0]));
                }else{
                    Iterator<DynamicObject> iterator = limitWayEntry.iterator();
                    while (iterator.hasNext()) {
                        DynamicObject entry = iterator.next();
                        String limitWay = entry.getString("limitway");
                        BigDecimal limitAmount = entry.getBigDecimal("limitamount");
                        if (LimitWayEnum.SINGLE.getValue().equals(limitWay)) {
                            // compareTo ignores scale, so 0 and 0.00 both count as a missing
                            // amount.
                            if (BigDecimal.ZERO.compareTo(limitAmount) == 0) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("限定方式为单笔限额时，限定金额必录。", "BankAcctStrategySaveValidator_6","tmc-am-business", new Object[0]));
                            }
                            // A single-payment entry needs only an amount, so the count check
                            // below is skipped for it.
                            continue;
                        }
                        int limitCount = entry.getInt("limitcount");
                        // Other limit ways pass when either value is set: amount 0 with count 3
                        // passes, while amount 0 with count 0 fails.
                        if (BigDecimal.ZERO.compareTo(limitAmount) == 0 && limitCount == 0) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("限定方式非单笔限额时，限定金额或限定笔数至少维护一项。", "BankAcctStrategySaveValidator_7","tmc-am-business", new Object[0]));
                        }
                    }
                }
            }
            // A limit strategy must turn on at least one of pay limit or balance limit.
            if ((Boolean)strategy.get("islimitstrgy") && !(Boolean)strategy.get("ispaylimit") && !(Boolean)strategy.get("isballimit")) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("保存失败,未设置限额策略。", "BankAcctStrategySaveValidator_2", "tmc-am-business", new Object[0]));
            }
            // With balance limit on, a zero minimum retained amount counts as not entered.
            if ((Boolean)strategy.get("isballimit") && BigDecimal.ZERO.compareTo((BigDecimal)strategy.get("miniacctlimit")) == 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("保存失败,\"最低留存金额\"必录。", "BankAcctStrategySaveValidator_3", "tmc-am-business", new Object[0]));
            }
        }
    }
}
