/*
 * Checks inner-account strategy settings before they are saved. For each record it makes sure an
 * entry-level account field and its amount field come from the same entry. It then looks up the
 * account field's property in the bill's metadata and requires it to point at one of three account
 * base-data entities. Finally it queries the other enabled strategies for the same bill and
 * rejects the record if any of its check operations repeats one of theirs with the same account
 * field, amount field and model type. getSelector loads the fields that validate reads, and
 * genStrObj builds the key used to compare both sides.
 */
package kd.tmc.ifm.business.validator.innerstrategyset;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InnerStrategySetSaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Extends the parent's field list so that every field read in validate and genStrObj is
        // loaded on the data entities.
        List<String> selector = super.getSelector();
        selector.add("bizbill");
        selector.add("inneracctpropname");
        selector.add("inneracctpropval");
        selector.add("checkfieldval");
        selector.add("checkop");
        selector.add("modeltype");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity: dataEntity) {
            DynamicObject info = extendedDataEntity.getDataEntity();
            String inneracctprop = info.getString("inneracctpropval");
            String checkFieldVal = info.getString("checkfieldval");
            String entryPropStr = "";
            String entryFieldPropStr = "";
            //分录字段时,校验账户和校验金额须属于同一分录
            if(inneracctprop.contains(".")){
                // A dotted value such as "entry.field" names a field inside an entry, and its
                // prefix is the entry key; an amount value without a dot can never match that
                // prefix.
                entryPropStr = inneracctprop.split("\\.")[0];
                entryFieldPropStr = inneracctprop.split("\\.")[1];

                String entryFieldAmPropStr = "";
                if(checkFieldVal.contains(".")) {
                    entryFieldAmPropStr = checkFieldVal.split("\\.")[0];
                }
                if(!entryPropStr.equals(entryFieldAmPropStr)){
                    addErrorMessage(extendedDataEntity,String.format(ResManager.loadKDString("保存失败,配置分录字段时,校验账户和校验金额必须属于同一个分录里的字段。", "InnerStrategySetSaveValidator_3", "tmc-am-business"), info.getString("inneracctpropname")));
                    // Skips the remaining checks, so each record gets at most one error from this
                    // step.
                    continue;
                }
            }
            boolean isacctprop = false;

            // Only account fields that reference these base-data entities pass; any other type
            // falls through to the error at the end.
            List<String> acctEntitys = Arrays.asList("ifm_inneracct", "bd_accountbanks", "am_accountbank");

            DynamicProperty resProperty;
            DynamicObject bizbill = info.getDynamicObject("bizbill");
            String entityNumber = bizbill.getString("number");
            MainEntityType sourceMainType = EntityMetadataCache.getDataEntityType(entityNumber);
            // entryPropStr is filled only by the dotted branch above, so entry fields are resolved
            // on the entry's item type and all other fields on the bill itself.
            if (EmptyUtil.isNoEmpty(entryPropStr)){
                EntryProp entryProp = (EntryProp) sourceMainType.getProperty(entryPropStr);
                // No property with this key on the bill itself is reported as the unsupported
                // sub-entry case.
                if(EmptyUtil.isEmpty(entryProp)){
                    addErrorMessage(extendedDataEntity,String.format(ResManager.loadKDString("保存失败,该字段为子分录属性,不支持该场景。", "InnerStrategySetSaveValidator_4", "tmc-am-business"),
                            info.getString("inneracctpropname")));
                    continue;
                }
                DynamicObjectType entryFieldType = entryProp.getDynamicCollectionItemPropertyType();
                resProperty = entryFieldType.getProperty(entryFieldPropStr);
            }else{
                resProperty = sourceMainType.getProperty(inneracctprop);
            }

            //获取属性,判断内部账户字段是否是账户类型
            if (resProperty instanceof BasedataProp) {
                isacctprop = true;
            }
            // A missing property fails the instanceof test, so it also reaches the error branch
            // below.
            if (isacctprop && acctEntitys.contains(((BasedataProp) resProperty).getBaseEntityId())) {
                QFilter filter = new QFilter("bizbill.number", "=", entityNumber);
                filter.and("enable","=", BaseEnableEnum.ENABLE.getValue());
                // Excludes the record being saved, so saving it again does not collide with its
                // own stored row.
                filter.and("id","!=", info.getPkValue());
                DynamicObjectCollection strategySets = QueryServiceHelper.query("ifm_strategysetting",
                        "id,checkop,checkfieldval,inneracctpropval,modeltype.id", new QFilter[] { filter });

                Set<String> existStrategySets = new HashSet<>(16);
                for (DynamicObject strategySet : strategySets) {
                    // 每个已有策略只与其自身的校验操作组合
                    Set<String> checkOpStrs = new HashSet<>(16);
                    // checkop is stored comma-separated; for example ",save,submit," loses its
                    // first comma to become "save,submit,", and split drops the trailing empty
                    // piece, giving save and submit.
                    checkOpStrs.addAll(Arrays.stream(strategySet.getString("checkop").replaceFirst("," ,"").split(",")).collect(Collectors.toList()));
                    for (String checkOpStr : checkOpStrs) {
                        existStrategySets.add(genStrObj(strategySet, entityNumber, checkOpStr));
                    }
                }

                String checkOp = info.getString("checkop");
                String[] newCheckOps = checkOp.replaceFirst("," ,"").split(",");
                for (String newCheckOp : newCheckOps) {
                    // Each new operation is keyed the same way as the existing ones; the loop
                    // stops at the first match, so only one duplicate is reported per record.
                    if (existStrategySets.contains(genStrObj(info, entityNumber, newCheckOp))) {
                        addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("保存失败,已存在相同单据、校验账户、校验金额、模型类型及校验操作“%s”的启用策略。",
                                "InnerStrategySetSaveValidator_6", "tmc-am-business"), newCheckOp));
                        break;
                    }
                }
            }else {
                addErrorMessage(extendedDataEntity,String.format(ResManager.loadKDString("校验账户字段:%s 对应的基础资料类型非银行账户或内部账户,请重新选择。", "InnerStrategySetSaveValidator_5", "tmc-am-business"),
                        info.getString("inneracctpropname")));
            }
        }
    }

    /**
     * Joins bill number, account field, amount field, model type id and one operation with
     * underscores, so two keys are equal only when all five parts are equal.
     */
    private String genStrObj(DynamicObject info, String entityNumber, String checkOp) {
        StringBuilder sb = new StringBuilder();
        sb.append(entityNumber).append('_').append(info.get("inneracctpropval"))
                .append('_').append(info.get("checkfieldval"))
                .append('_').append(info.get("modeltype.id")).append('_')
                .append(checkOp);

        return sb.toString();
    }
}
