/*
 * Audits hold-goods bills by turning each object detail row into a new inventory goods record and
 * saving them together. process walks every bill and its detail rows. setEntityDetail builds the
 * record from the row's fields plus the bill's org, and setEntityCollection copies the row's
 * sub-entries of associated bills into the record's entry list. The selector names the detail and
 * sub-entry fields these helpers read, so new reads need matching selector paths. Nothing is saved
 * until all bills are processed, and a batch with N detail rows yields N records.
 */
package kd.tmc.am.business.opservice.goods;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 实物管理审核转换实物资产，一个单据生成N个实物资产单据
 */
public class HoldGoodsAuditService extends AbstractTmcBizOppService {
    /**
     * 初始容量
     */
    private static final Integer INITIAL_CAPACITY = 100;
    /**
     * Field cleared on each cloned attachment entry before the attachments are assigned to the new
     * record.
     */
    private static final String FPKID = "fpkid";

    /**
     * 获取所需字段
     */
    @Override
    public List<String> getSelector() {
        // Each added path makes a field read by setEntityDetail or setEntityCollection available
        // on the loaded bills.
        List<String> selector = super.getSelector();
        selector.add("objectdetail");
        selector.add("entryentity");
        selector.add(stringJoin("objectdetail", "objecttype"));
        selector.add(stringJoin("objectdetail", "objectname"));
        selector.add(stringJoin("objectdetail", "objectno"));
        selector.add(stringJoin("objectdetail", "startdate"));
        selector.add(stringJoin("objectdetail", "enddate"));
        selector.add(stringJoin("objectdetail", "authority"));
        selector.add(stringJoin("objectdetail", "keeper"));
        selector.add(stringJoin("objectdetail", "attachment"));
        selector.add(stringJoin("objectdetail", "associatedtype"));
        selector.add(stringJoin("entryentity", "associatedtype"));
        selector.add(stringJoin("entryentity", "billinfo"));
        selector.add(stringJoin("entryentity", "billid"));
        selector.add(stringJoin("objectdetail", "explain"));
        return selector;
    }

    /**
     * 按实物明细生成实物资产单据并保存
     *
     * @param dynamicObjects 实物管理单据
     */
    @Override
    public void process(DynamicObject[] dynamicObjects) throws KDException {
        // Collects records from all bills; 100 is only the starting size and the list grows past
        // it.
        List<DynamicObject> inventoryGoodsList = new ArrayList<>(INITIAL_CAPACITY);
        for (DynamicObject data : dynamicObjects) {
            DynamicObject org = data.getDynamicObject("org");
            DynamicObjectCollection objectDetails = data.getDynamicObjectCollection("objectdetail");
            for (DynamicObject objectDetail : objectDetails) {
                DynamicObject inventoryGoods = setEntityDetail(org, objectDetail);
                setEntityCollection(objectDetail, inventoryGoods);
                inventoryGoodsList.add(inventoryGoods);
            }
        }
        // One save call for the whole batch; if no bill has detail rows the array passed is empty.
        SaveServiceHelper.save(inventoryGoodsList.toArray(new DynamicObject[0]));
    }

    /**
     * 封装实物数据
     *
     * @param org                  组织
     * @param objectDetail 实物明细
     * @return DynamicObject
     */
    private DynamicObject setEntityDetail(DynamicObject org, DynamicObject objectDetail) {
        DynamicObject objectType = objectDetail.getDynamicObject("objecttype");
        String objectNo = objectDetail.getString("objectno");
        String objectName = objectDetail.getString("objectname");
        Date startDate = objectDetail.getDate("startdate");
        Date endDate = objectDetail.getDate("enddate");
        String authority = objectDetail.getString("authority");
        DynamicObject keeperDy = objectDetail.getDynamicObject("keeper");
        String description = objectDetail.getString("explain");
        // Keeper stays 0 when the row has none; otherwise the referenced object's primary key is
        // parsed as a long, e.g. a key of 123 becomes 123L, so the record stores the id rather
        // than the object.
        long keeper = 0;
        if (keeperDy != null) {
            keeper = Long.parseLong(keeperDy.getPkValue().toString());
        }
        // Attachments come from a clone of the detail row, so clearing fpkid below changes the
        // clone's entries and not the detail row's.
        DynamicObject cloneEntity = (DynamicObject) OrmUtils.clone(objectDetail, objectDetail.getDataEntityType(), true, true);
        MulBasedataDynamicObjectCollection cloneAttachments = (MulBasedataDynamicObjectCollection) cloneEntity.get("attachment");
        for (int i = 0; i < cloneAttachments.size(); i++) {
            DynamicObject attachment = cloneAttachments.get(i);
            attachment.set(FPKID, null);
        }
        DynamicObject inventoryGoods = BusinessDataServiceHelper.newDynamicObject("am_inventorygoodmanager");
        inventoryGoods.set("org", org);
        inventoryGoods.set("objecttype", objectType);
        // The record's number is the row's object number; the unaudit service finds the record
        // again by this same number.
        inventoryGoods.set("number", objectNo);
        inventoryGoods.set("goodsname", objectName);
        inventoryGoods.set("startdate", startDate);
        inventoryGoods.set("enddate", endDate);
        inventoryGoods.set("permission", authority);
        inventoryGoods.set("keeper", keeper);
        // Status C, enable 1 and goodstatus A are fixed for every new record, whatever the detail
        // row holds.
        inventoryGoods.set("status", "C");
        inventoryGoods.set("enable", "1");
        inventoryGoods.set("attachment", cloneAttachments);
        inventoryGoods.set("goodstatus", "A");
        inventoryGoods.set("description", description);
        return inventoryGoods;
    }

    /**
     * 业务单据数据封装
     *
     * @param objectDetail 实物单据明细
     * @param inventoryGoods      实物管理单据
     */
    private void setEntityCollection(DynamicObject objectDetail, DynamicObject inventoryGoods) {
        DynamicObjectCollection subEntryEntity = objectDetail.getDynamicObjectCollection("entryentity");
        // One record entry is added per sub-entry, copying associated type, bill info and bill id
        // as strings; a row without sub-entries gives a record with an empty entry list.
        for (DynamicObject entryEntity : subEntryEntity) {
            String associatedType = entryEntity.getString("associatedtype");
            String billInfo = entryEntity.getString("billinfo");
            DynamicObjectCollection goodsEntries = inventoryGoods.getDynamicObjectCollection("entryentity");
            DynamicObject goodsEntry = goodsEntries.addNew();
            goodsEntry.set("associatedtype", associatedType);
            goodsEntry.set("billinfo", billInfo);
            goodsEntry.set("billid", entryEntity.getString("billid"));
        }
    }


    private String stringJoin(String entity, String field) {
        return String.join(".", entity, field);
    }
}
