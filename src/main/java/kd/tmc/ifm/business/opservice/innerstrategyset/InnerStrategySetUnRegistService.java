/*
 * Removes inner-strategy operation rules when settings are unregistered, while keeping the
 * operations still needed by other enabled settings of the same bill. Settings are grouped by bill
 * number. For each bill, the checkop lists of the remaining enabled settings are merged. The
 * bill's "innerstrategy" rule is then deleted and saved again with only those operations.
 */
package kd.tmc.ifm.business.opservice.innerstrategyset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InnerStrategySetUnRegistService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        List<String>  selector = super.getSelector();
        selector.add("bizbill");
        selector.add("checkop");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Grouping means one query and one rule rewrite per bill, even when several settings in
        // the batch share a bill.
        Map<String, List<DynamicObject>> settingsByBill = Arrays.stream(dataEntities).collect(Collectors.groupingBy( setting -> setting.getDynamicObject("bizbill").getString("number")));
        for (Map.Entry<String,List<DynamicObject>> entry : settingsByBill.entrySet()){
            String entityNumber = entry.getKey();
            // All settings in the batch for this bill are excluded below, so none of them adds its
            // operations back.
            List<Object> ids = entry.getValue().stream().map(e->e.getPkValue()).collect(Collectors.toList());
            // operations still required by the other enabled settings of the same bill
            QFilter filter = new QFilter("bizbill.number","=",entityNumber);
            filter.and("enable","=", BaseEnableEnum.ENABLE.getValue());
            filter.and("id","not in",ids);
            DynamicObjectCollection otherSettings = QueryServiceHelper.query("ifm_strategysetting", "id,checkop", new QFilter[]{filter});
            Set<String> otherOpSet = new HashSet<>(16);
            for(DynamicObject strategySet : otherSettings){
                // For example, other settings ",save" and ",submit,save" give the set {save,
                // submit}.
                otherOpSet.addAll(Arrays.stream(strategySet.getString("checkop").replaceFirst(",","").split(",")).collect(Collectors.toList()));
            }
            try(TXHandle tx = TX.requiresNew()) {
                try {
                    // Deleting first and then saving replaces the whole rule. When no other
                    // enabled setting remains, the rule stays deleted.
                    OpBizRuleSetServiceHelper.deleteOpBizRuleSet(entityNumber, "innerstrategy");
                    if(EmptyUtil.isNoEmpty(otherOpSet)) {
                        OpBizRuleSetServiceHelper.saveOpBizRuleSet(entityNumber, "innerstrategy", new ArrayList<>(otherOpSet));
                    }
                } catch (Throwable throwable){
                    // Rolling back undoes the delete if the save fails, so the bill is not left
                    // without a rule.
                    tx.markRollback();
                    throw throwable;
                }
            }
        }

    }
}
