/*
 * Custody goods are tracked from register bills through inventory goods, use and update manifests,
 * object types and the business applies that feed register bills. Register bills come from
 * REGISTER filled with DETAILS rows, and existing inventory goods come from GOODS. Auditing a
 * register bill creates one inventory goods record per detail row and sets its fee rows to 'C'.
 * Unaudit reverses both, unless a goods record has already been used. The manifests and inventory
 * operations are allowed or refused by each goods record's goodstatus and adoptionstatus, and also
 * by any other use records that reference the same goods.
 */
package kd.tmc.am.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Hold-goods register bills, goods manifests, inventory goods, object types, business applies. */
class GoodsJobsTest {

    /**
     * The %s values are the bill status and the inside of objectdetail. Object type 5 and
     * attachment 9 are defined here so that detail rows can reference them. The single fee row
     * starts with no feestatus.
     */
    private static final String REGISTER = "{'am_holdgoodsinfos': [{'id': 100, 'billno': 'DJ001', 'billstatus': '%s', 'org': 1,"
            + " 'objectdetail': [%s], 'feedetail': [{'feetype': '保管费', 'feeamount': 20}]}],"
            + " 'am_objecttype': [{'id': 5, 'number': 'T01', 'name': '证照', 'enable': '1'}], 'bd_attachment': [{'id': 9, 'name': '扫描件.pdf'}]}";
    /**
     * Two detail rows. The first fills every field, including the attachment and one association
     * row, and the audit test copies each of these onto a goods record. The second carries only
     * the required fields.
     */
    private static final String DETAILS = "{'objecttype': 5, 'objectname': '营业执照', 'objectno': 'W001', 'startdate': '2026-01-01',"
            + " 'enddate': '2030-01-01', 'authority': '1', 'keeper': 1, 'attachment': [9], 'explain': '正本',"
            + " 'entryentity': [{'associatedtype': 'apply', 'billinfo': 'SQ001', 'billid': '1'}]},"
            + " {'objecttype': 5, 'objectname': '公章', 'objectno': 'W002', 'startdate': '2026-01-01'}";
    /**
     * A single inventory goods record, 110, numbered W001 like the first detail row. The %s values
     * are goodstatus and adoptionstatus, with the latter inserted unquoted as a boolean.
     */
    private static final String GOODS = "{'am_inventorygoodmanager': [{'id': 110, 'number': 'W001', 'name': '营业执照', 'goodstatus': '%s',"
            + " 'adoptionstatus': %s, 'startdate': '2026-01-01', 'enddate': '2030-01-01'}]}";

    @Test
    void saveChecksTheDetailRowsAndKeepsTheFees() {
        Jobs.load(String.format(REGISTER, "A", DETAILS));
        Jobs.ok(Jobs.op("am_holdgoodsinfos", "save", "100"));
        // A successful save sets the fee row status to 'A'.
        assertEquals("A", Jobs.get("am_holdgoodsinfos", 100).getDynamicObjectCollection("feedetail").get(0).getString("feestatus"));
        Jobs.load(String.format(REGISTER, "A", ""));
        assertTrue(Jobs.errors(Jobs.op("am_holdgoodsinfos", "save", "100")).contains("至少"));
        // Bill 101 has no detail rows. Saving 100 and 101 together must succeed for 100 only,
        // which shows the check runs per bill within a batch.
        Jobs.load(String.format(REGISTER, "A", DETAILS), "{'am_holdgoodsinfos': [{'id': 101, 'billno': 'DJ002', 'billstatus': 'A', 'org': 1}]}");
        OperationResult batch = Jobs.op("am_holdgoodsinfos", "save", "100,101");
        assertEquals("[100]", batch.getSuccessPkIds().toString());
        assertTrue(Jobs.errors(batch).contains("至少"));
        // A goods record numbered W001 already exists, so the error names W001.
        Jobs.load(String.format(REGISTER, "A", DETAILS), String.format(GOODS, "A", false));
        assertTrue(Jobs.errors(Jobs.op("am_holdgoodsinfos", "save", "100")).contains("W001"));
        // The replace turns the association list into two rows with billinfo SQ001, and the second
        // row has no billid. The save fails on the duplicate.
        Jobs.load(String.format(REGISTER, "A", DETAILS.replace("'SQ001', 'billid': '1'}]", "'SQ001'}, {'billinfo': 'SQ001'}]")));
        assertTrue(Jobs.errors(Jobs.op("am_holdgoodsinfos", "save", "100")).contains("重复"));
    }

    @Test
    void auditCreatesTheGoodsAndUnauditRemovesThem() {
        Jobs.load(String.format(REGISTER, "B", DETAILS));
        Jobs.ok(Jobs.op("am_holdgoodsinfos", "audit", "100"));
        List<DynamicObject> goods = Jobs.all("am_inventorygoodmanager");
        // Each of the two detail rows becomes one goods record. The first record comes from the
        // first row: objectno becomes number, objectname becomes goodsname, and goodstatus is 'A'.
        assertEquals(2, goods.size());
        DynamicObject first = goods.get(0);
        assertEquals("W001", first.getString("number"));
        assertEquals("营业执照", first.getString("goodsname"));
        assertEquals("A", first.getString("goodstatus"));
        assertEquals(5, first.getLong("objecttype.id"));
        assertEquals(1, first.getLong("keeper.id"));
        assertEquals(9, first.getDynamicObjectCollection("attachment").get(0).getLong("fbasedataid.id"));
        assertEquals("SQ001", first.getDynamicObjectCollection("entryentity").get(0).getString("billinfo"));
        // Audit moves the fee row to 'C'. Unaudit deletes the goods and returns the fee row to
        // 'A'.
        assertEquals("C", Jobs.get("am_holdgoodsinfos", 100).getDynamicObjectCollection("feedetail").get(0).getString("feestatus"));
        Jobs.ok(Jobs.op("am_holdgoodsinfos", "unaudit", "100"));
        assertTrue(Jobs.all("am_inventorygoodmanager").isEmpty());
        assertEquals("A", Jobs.get("am_holdgoodsinfos", 100).getDynamicObjectCollection("feedetail").get(0).getString("feestatus"));
    }

    @Test
    void unauditIsRefusedWhenAGoodsWasUsed() {
        // The register bill is audited ('C') and goods 110 and 111 exist. Goods 111 (W002) is
        // referenced by an audited adoption record, so unaudit must be refused.
        Jobs.load(String.format(REGISTER, "C", DETAILS), String.format(GOODS, "A", false),
                "{'am_inventorygoodmanager': [{'id': 111, 'number': 'W002', 'goodstatus': 'A'}],"
                + " 'am_holdgoods_use': [{'id': 120, 'status': 'C', 'businesstype': 'adoption', 'entryentity': [{'inventorygood': 111}]}]}");
        assertTrue(Jobs.errors(Jobs.op("am_holdgoodsinfos", "unaudit", "100")).contains("才能反审核"));
        // Both goods records survive the refused unaudit, so nothing is deleted when one goods
        // record blocks the operation.
        assertEquals(2, Jobs.all("am_inventorygoodmanager").size());
    }

    @Test
    void manifestSaveRules() {
        // Template for update manifest 121, always on goods 110. The %s values are the business
        // type and the inside of changeentryentity.
        String manifest = "{'am_holdgoods_update': [{'id': 121, 'status': 'A', 'businesstype': '%s', 'entryentity': [{'inventorygood': 110}],"
                + " 'changeentryentity': [%s]}]}";
        // Changing the end date to 2031-01-01, after the goods' current end of 2030-01-01, is
        // accepted.
        Jobs.load(String.format(GOODS, "A", false), String.format(manifest, "change",
                "{'propertytype': 'enddate', 'afterchange': '2031-01-01', 'cenddate': '2031-01-01'}"));
        Jobs.ok(Jobs.op("am_holdgoods_update", "save", "121"));
        Jobs.load(String.format(GOODS, "A", false), String.format(manifest, "change", ""));
        assertTrue(Jobs.errors(Jobs.op("am_holdgoods_update", "save", "121")).contains("变更列表不能为空"));
        // An end date of 2025-01-01, which falls before the goods' start date of 2026-01-01, is
        // refused with a date message.
        Jobs.load(String.format(GOODS, "A", false), String.format(manifest, "change",
                "{'propertytype': 'enddate', 'afterchange': '2025-01-01', 'cenddate': '2025-01-01'}"));
        assertTrue(Jobs.errors(Jobs.op("am_holdgoods_update", "save", "121")).contains("日期"));
        // An unaudited use record, in status 'A', references goods 110, so a logout manifest is
        // refused as the goods being edited elsewhere.
        Jobs.load(String.format(GOODS, "A", false), String.format(manifest, "logout", ""),
                "{'am_holdgoods_use': [{'id': 120, 'status': 'A', 'businesstype': 'adoption', 'entryentity': [{'inventorygood': 110}]}]}");
        assertTrue(Jobs.errors(Jobs.op("am_holdgoods_update", "save", "121")).contains("正在被编辑"));
        // When adoptionstatus is true, the logout manifest is refused with the status-changed
        // message.
        Jobs.load(String.format(GOODS, "A", true), String.format(manifest, "logout", ""));
        assertTrue(Jobs.errors(Jobs.op("am_holdgoods_update", "save", "121")).contains("状态已经被改变"));
    }

    @Test
    void manifestAuditAndUnaudit() {
        // Template for use record id, status and audit date. The adoption business type and goods
        // 110 are fixed.
        String use = "{'am_holdgoods_use': [{'id': %d, 'status': '%s', 'businesstype': 'adoption', 'auditdate': '%s',"
                + " 'entryentity': [{'inventorygood': 110}]}]}";
        // Goods 110 is already adopted, so auditing another adoption is refused. With
        // adoptionstatus false, the same audit passes.
        Jobs.load(String.format(GOODS, "A", true), String.format(use, 120, "B", ""));
        assertTrue(Jobs.errors(Jobs.op("am_holdgoods_use", "audit", "120")).contains("状态"));
        Jobs.load(String.format(GOODS, "A", false), String.format(use, 120, "B", ""));
        Jobs.ok(Jobs.op("am_holdgoods_use", "audit", "120"));
        // Record 122 also uses goods 110 and is audited. Unaudit of 120 must be refused as not
        // being the last use record.
        Jobs.load(String.format(GOODS, "A", false), String.format(use, 120, "C", "2026-02-01"), String.format(use, 122, "C", "2026-01-01"));
        assertTrue(Jobs.errors(Jobs.op("am_holdgoods_use", "unaudit", "120")).contains("不是最后一次使用记录"), "a later record of the goods");
        // Record 122 has the later audit date here, so unaudit of 122 is allowed.
        Jobs.load(String.format(GOODS, "A", false), String.format(use, 120, "C", "2026-02-01"), String.format(use, 122, "C", "2026-03-01"));
        Jobs.ok(Jobs.op("am_holdgoods_use", "unaudit", "122"));
    }

    @Test
    void inventoryGoodsOperationsFollowTheGoodsStatus() {
        // Columns: operation key, goodstatus, adoptionstatus, and whether the operation should
        // succeed. For example, adoption passes on 'A' only while adoptionstatus is false, and
        // return passes only while it is true.
        String[][] cases = {
            {"adoption", "A", "false", "ok"}, {"adoption", "A", "true", "no"},
            {"change", "A", "false", "ok"}, {"invalid", "C", "false", "no"},
            {"logout", "A", "false", "ok"}, {"loss", "D", "false", "no"},
            {"loss", "A", "true", "ok"}, {"return", "A", "false", "no"},
            {"return", "A", "true", "ok"}, {"transfer", "A", "true", "ok"}, {"transfer", "E", "true", "no"},
        };
        for (String[] c : cases) {
            // Each case reloads goods 110 with its own status pair before the operation runs.
            Jobs.load(String.format(GOODS, c[1], c[2]));
            // The joined case row becomes the failure message, so a broken row can be identified
            // from the output.
            assertEquals("ok".equals(c[3]), Jobs.op("am_inventorygoodmanager", c[0], "110").isSuccess(), String.join(" ", c));
        }
    }

    @Test
    void aReferencedDisabledObjectTypeCannotBeDeleted() {
        // Both object types are disabled. Type 6 is referenced by goods W001, so deleting it is
        // refused. Unreferenced type 7 can be deleted.
        Jobs.load(String.format(GOODS, "A", false).replace("'number': 'W001'", "'number': 'W001', 'objecttype': 6"),
                "{'am_objecttype': [{'id': 6, 'number': 'T06', 'enable': '0'}, {'id': 7, 'number': 'T07', 'enable': '0'}]}");
        assertTrue(Jobs.errors(Jobs.op("am_objecttype", "delete", "6")).contains("引用"));
        Jobs.ok(Jobs.op("am_objecttype", "delete", "7"));
    }

    @Test
    void businessApplyUnauditDeletesTheSavedRegisterBills() {
        // Audited apply SQ001 has a register bill whose srcbillno points back to it, with the
        // status given by %s.
        String apply = "{'am_businessapply': [{'id': 130, 'billno': 'SQ001', 'billstatus': 'C'}],"
                + " 'am_holdgoodsinfos': [{'id': 100, 'billno': 'DJ001', 'billstatus': '%s', 'srcbillno': 'SQ001'}]}";
        // A downstream register bill that is past status 'A' blocks unaudit. Adding saved bill 101
        // does not change that, and both bills are left in place.
        Jobs.load(String.format(apply, "B"));
        assertTrue(Jobs.errors(Jobs.op("am_businessapply", "unaudit", "130")).contains("下游"));
        Jobs.load(String.format(apply, "B"), "{'am_holdgoodsinfos': [{'id': 101, 'billno': 'DJ002', 'billstatus': 'A', 'srcbillno': 'SQ001'}]}");
        assertTrue(Jobs.errors(Jobs.op("am_businessapply", "unaudit", "130")).contains("下游"));
        assertEquals(2, Jobs.all("am_holdgoodsinfos").size());
        // When the only downstream bill is saved ('A'), unaudit deletes it and returns the apply
        // to 'A'.
        Jobs.load(String.format(apply, "A"));
        Jobs.ok(Jobs.op("am_businessapply", "unaudit", "130"));
        assertTrue(Jobs.all("am_holdgoodsinfos").isEmpty());
        assertEquals("A", Jobs.get("am_businessapply", 130).getString("billstatus"));
    }
}
