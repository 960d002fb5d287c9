/*
 * Registers operation business rules for inner-strategy settings. Each enabled setting adds an
 * "innerstrategy" rule to its business bill for the operations in its checkop list. Disabled
 * settings are skipped.
 */
package kd.tmc.ifm.business.opservice.innerstrategyset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcOpBizRuleSetServiceHelper;

public class InnerStrategySetRegistService  extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        // process reads these fields, so they must be loaded with the data entities.
        List<String>  selector = super.getSelector();
        selector.add("bizbill");
        selector.add("checkop");
        selector.add("enable");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject info : dataEntities){
            if(BaseEnableEnum.ENABLE.getValue().equals(info.getString("enable"))){
                String checkops = info.getString("checkop");
                String entityNumber = info.getDynamicObject("bizbill").getString("number");
                // Each setting gets its own new transaction, so its registration commits or rolls
                // back apart from the calling operation and from the other settings.
                try(TXHandle tx = TX.requiresNew()) {
                    try {
                        // checkop is stored as a comma-separated list with a leading comma
                        Set<String> opSet = Arrays.stream(checkops.replaceFirst(",","").split(",")).collect(Collectors.toSet());
                        // A value such as ",save,submit,save" becomes the set {save, submit}:
                        // duplicates are dropped and order is not kept.
                        TmcOpBizRuleSetServiceHelper.addOpBizRuleSet(entityNumber, "innerstrategy",  new ArrayList<>(opSet));
                    } catch (Throwable throwable){
                        // The rollback mark keeps the inner transaction from committing, and the
                        // rethrow lets the caller see the failure.
                        tx.markRollback();
                        throw throwable;
                    }
                }
            }

        }
    }
}
