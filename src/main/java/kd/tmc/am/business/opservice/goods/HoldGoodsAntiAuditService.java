/*
 * Unaudits hold-goods bills by deleting the inventory goods records made from their object
 * details. Each detail row's record is found by matching its number to the row's object number. If
 * any update or use bill has an entry pointing at that record, the bill is rejected with a
 * business exception. Deletion happens in one call, after every bill has passed.
 */
package kd.tmc.am.business.opservice.goods;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

public class HoldGoodsAntiAuditService extends AbstractTmcBizOppService {
    /**
     * 初始容量
     */
    private static final Integer INIT_CAPACITY = 50;

    /**
     * Kept on the instance and cleared at the start of each process call; it gathers records from
     * every bill in the batch, not per bill.
     */
    List<DynamicObject> removeInventories = new ArrayList<>(INIT_CAPACITY);

    @Override
    public List<String> getSelector() {
        // Adds the detail entries and their object numbers so process can read them from the
        // loaded bills.
        List<String> selector = super.getSelector();
        selector.add("objectdetail");
        selector.add(stringJoin("objectdetail", "objectno"));
        return selector;
    }


    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        removeInventories.clear();
        for (DynamicObject data : dataEntities) {
            DynamicObjectCollection objectDetails = data.getDynamicObjectCollection("objectdetail");
            for (DynamicObject objectDetail : objectDetails) {
                String objectNo = objectDetail.getString("objectno");
                QFilter filter = new QFilter("number", "=", objectNo);
                DynamicObject inventoryObject = BusinessDataServiceHelper.loadSingle("am_inventorygoodmanager",
                        "id, status,startdate,enddate", filter.toArray());
                // This one filter serves both the update and the use lookups, matching entries
                // that reference this record's primary key.
                QFilter qFilter = new QFilter("entryentity.inventorygood.id", "=", inventoryObject.getPkValue());
                DynamicObject updateEntryEntity = BusinessDataServiceHelper.loadSingle("am_holdgoods_update", "id",
                        new QFilter[]{qFilter});
                if (EmptyUtil.isNoEmpty(updateEntryEntity)) {
                    // Clearing before leaving the row loop makes the empty check below throw, so
                    // one referenced record blocks the whole operation.
                    removeInventories.clear();
                    break;
                }
                DynamicObject useEntryEntity = BusinessDataServiceHelper.loadSingle("am_holdgoods_use", "id",
                        new QFilter[]{qFilter});
                if (EmptyUtil.isNoEmpty(useEntryEntity)) {
                    removeInventories.clear();
                    break;
                }
                removeInventories.add(inventoryObject);
            }
            // Also rejects a bill with no detail rows: if bill one adds two records and bill two
            // has none, bill two still throws.
            if (EmptyUtil.isEmpty(removeInventories) || EmptyUtil.isEmpty(objectDetails))
                throw new KDBizException(ResManager.loadKDString("该单据所有实物的使用记录和变动记录都为空且都是已生效的状态才能反审核",
                        "HoldGoodsAntiAuditService_1",
                        "tmc-am-business", new Object[0]));
        }
        // Any rejection above ends the method first, so nothing is deleted unless every bill
        // passed.
        if (EmptyUtil.isNoEmpty(removeInventories)) {
            List<Object> pkList = new ArrayList<>(removeInventories.size());
            for (DynamicObject inventoryObject : removeInventories) {
                pkList.add(inventoryObject.getPkValue());
            }
            QFilter qFilter = new QFilter("id", "in", pkList);
            DeleteServiceHelper.delete("am_inventorygoodmanager", qFilter.toArray());
        }
    }

    private String stringJoin(String entity, String field) {
        return String.join(".", entity, field);
    }
}
