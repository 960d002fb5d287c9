/*
 * Fills a financial-organization record (bd_finorginfo) from an integration payload. transfer
 * reads the target and payload from the fields stored by beforeTransfer, not from its own
 * arguments, so beforeTransfer must run first. It works out the organization type code first,
 * because that code decides the tree layout, whether a bank category is looked up and whether an
 * organization is linked. Helpers then copy plain fields, take country, province and city from a
 * bank record matched by union number, and find or create the parent records named in the long
 * number. Parents and bank categories that do not exist are created and saved during the transfer.
 */
package kd.tmc.am.business.service.integration;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.am.business.service.integration.lib.AbstractTransfer;
import kd.tmc.am.common.helper.CountryHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FinOrgTransfer extends AbstractTransfer {

    @Override
    public String getTargetObjName() {
        return "bd_finorginfo";
    }

    @Override
    public void transfer(DynamicObject targetObj, Map<String, Object> param) {
        // The type code comes first because handleTreeInfo, the bank category branch and the org
        // branch all switch on it; it is always one of 0, 1, 3 or 11.
        String finOrgType = handleFinOrgType();
        // base(no related field)
        handleBasicInfo();
        // admindivision
        handleAdminDivision();
        // treeInfo
        handleTreeInfo(finOrgType);
        // bank_cate
        if ("0".equals(finOrgType)) {
            handleBankCategory();
        } else {
            // Non-bank types clear any bank category left on an existing record.
            targetObj.set("bank_cate", null);
        }
        // org
        if("1".equals(finOrgType) || "3".equals(finOrgType)) {
            // 金融组织 or 财务公司时才设置组织
            handleOrg();
        } else {
            targetObj.set("org", null);
        }
    }

    private String handleFinOrgType() {
        // The three flags are unboxed from Boolean values, so a missing entry throws here before
        // any field is set.
        boolean isBank = (boolean) param.get("isBank");
        boolean isFinanceCompany = (boolean) param.get("isFinanceCompany");
        boolean isInGroup = (boolean) param.get("inGroup");
        // 0: 银行, 1: 金融组织, 3: 财务公司, 11: 其他
        String finOrgType;
        // The order sets precedence: in-group beats finance company, which beats bank; for example
        // isBank true with inGroup true yields 1, and all three false yields 11.
        if (isInGroup) {
            finOrgType = "1";
        } else if (isFinanceCompany) {
            finOrgType = "3";
        } else {
            finOrgType = isBank ? "0" : "11";
        }
        DynamicObject finOrgTypeObj = TmcDataServiceHelper.loadSingle("bd_finorgtype", "id",
                new QFilter[]{ new QFilter("type", "=", finOrgType) });
        targetObj.set("finorgtype", finOrgTypeObj);
        return finOrgType;
    }

    private void handleBasicInfo() {
        // number
        targetObj.set("number", param.get("number"));
        // name
        targetObj.set("name", this.getValueZhCN((Map<String, String>) param.get("name")));
        // createtime
        targetObj.set("createtime", strToDate((String) param.get("createtime")));
        // modifytime
        targetObj.set("modifytime", strToDate((String) param.get("modifytime")));
        // comment
        targetObj.set("comment", param.get("comment"));

        // union_number
        targetObj.set("union_number", param.get("union_number"));
        // address
        targetObj.set("address", param.get("address"));

        // contact_man
        targetObj.set("contact_man", param.get("contact_man"));
        // telephone
        targetObj.set("telephone", param.get("telephone"));
        // fax
        targetObj.set("fax", param.get("fax"));

        targetObj.set("status", BillStatusEnum.AUDIT.getValue());
        // masterid points at the record's own primary key, which for a new record is the id the
        // handler copied from the payload.
        targetObj.set("masterid", targetObj.getPkValue());
        boolean inGroup = (boolean) param.get("inGroup");
        // enable arrives as a string and goes through Boolean.parseBoolean, so only "true" in any
        // letter case counts as enabled, while inGroup must be a real Boolean.
        boolean enable = Boolean.parseBoolean((String) param.get("enable"));
        // enable_time
        if (!inGroup && enable) {
            targetObj.set("enable_time", strToDate((String) param.get("createtime")));
        } else if (inGroup && enable) {
            // In-group records take the payload's enable_time; a disabled record of either kind
            // keeps whatever enable_time it already had.
            targetObj.set("enable_time", strToDate((String) param.get("enable_time")));
        }
        // enable
        targetObj.set("enable", enable ? "1" : "0");
    }

    private void handleAdminDivision() {
        String unionNumber = (String) param.get("union_number");
        boolean isHandle = false;
        // A bank record matched by union number is the preferred source of all three divisions,
        // and that record itself is linked as bebank.
        if (EmptyUtil.isNotEmpty(unionNumber)) {
            DynamicObject beBank = TmcDataServiceHelper.loadSingle("bd_bebank",
                    String.join(",", "country", "province", "city"),
                    new QFilter[]{ new QFilter("union_number", "=", unionNumber) });
            if (beBank != null) {
                DynamicObject country = beBank.getDynamicObject("country");
                DynamicObject province = beBank.getDynamicObject("province");
                DynamicObject city = beBank.getDynamicObject("city");
                targetObj.set("country", country);
                targetObj.set("province", province);
                targetObj.set("city", city);
                targetObj.set("bebank", beBank);
                isHandle = true;
            } else {
                targetObj.set("country", null);
                targetObj.set("province", null);
                targetObj.set("city", null);
                targetObj.set("bebank", null);
            }
        }
        // Fallback when there is no union number or no bank matched it: only a bankAreaType equal
        // to Integer 1 links the China country row (a string "1" or a Long does not match), and
        // province, city and bebank are cleared.
        if (!isHandle) {
            Object areaType = param.get("bankAreaType");
            if (Integer.valueOf(1).equals(areaType)) {
                DynamicObject china = TmcDataServiceHelper.loadSingleFromCache("bd_country", "id",
                        new QFilter[]{ CountryHelper.getChinaFilter() });
                targetObj.set("country", china);
            } else {
                targetObj.set("country", null);
            }
            targetObj.set("province", null);
            targetObj.set("city", null);
            targetObj.set("bebank", null);
        }
    }

    private void handleBankCategory() {
        String unionNumber = (String) param.get("union_number");
        DynamicObject bankCate = null;
        if (EmptyUtil.isNotEmpty(unionNumber) && !"null".equals(unionNumber)) {
            // 银行有联行号, 才去查找
            String bankName = (String) param.get("bankName");
            bankCate = BankCateHelper.findBankCate(bankName, unionNumber);
        }
        // With no category found for the bank, fall back to the category named topName, creating
        // it if none exists.
        if (bankCate == null) {
            String topName = (String) param.get("topName");
            bankCate = TmcDataServiceHelper.loadSingle("bd_bankcgsetting", "id",
                    new QFilter[]{ new QFilter("name", "=", topName) });
            if (bankCate == null) {
                bankCate = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_bankcgsetting"));
                bankCate.set("name", topName);
                bankCate.set("enable", 1);
                bankCate.set("status", BillStatusEnum.AUDIT.getValue());
                bankCate.set("enable_time", new Date());
                // The new category is saved enabled and audited; on success it is reloaded by its
                // new primary key so the full row is linked, and on failure bank_cate ends up
                // null.
                OperationResult result = TmcOperateServiceHelper.execOperate("save", "bd_bankcgsetting",
                        new DynamicObject[]{ bankCate }, OperateOption.create());
                if (result.getSuccessPkIds().size() > 0) {
                    bankCate = TmcDataServiceHelper.loadSingle(result.getSuccessPkIds().get(0), "bd_bankcgsetting");
                } else {
                    bankCate = null;
                }
            }
        }
        targetObj.set("bank_cate", bankCate);
    }

    private void handleOrg() {
        Object orgId = param.get("org");
        // With no org id in the payload the existing org value is left unchanged.
        if (orgId != null) {
            DynamicObject org = TmcDataServiceHelper.loadSingle(orgId, "bos_org");
            targetObj.set("org", org);
        }
    }

    private void handleTreeInfo(String finOrgType) {
        // Banks form a flat tree: each is a root at level 1 and a leaf, and its long number is
        // just its number.
        if ("0".equals(finOrgType)) {
            // 银行是单树结构
            // level
            targetObj.set("level", 1);
            // is_leaf
            targetObj.set("is_leaf", 1);
            // parent
            targetObj.set("parent", null);
            // longnumber
            targetObj.set("longnumber", param.get("number"));
        } else {
            // longnumber
            String longNumber = (String) param.get("longnumber");
            targetObj.set("longnumber", param.get("longnumber"));
            // With no long number the method stops after storing it, so parent, level and is_leaf
            // keep their previous values.
            if (EmptyUtil.isEmpty(longNumber)) {
                return;
            }
            // Long numbers list ancestors root first, separated by "!". For A!B!C the reversed
            // queue is C, B, A; dropping C (this record) leaves B as the direct parent with A
            // above it, and level becomes 3.
            String[] longNumberArr = longNumber.split("!");
            LinkedList<String> longNumberQueue = new LinkedList<>(Arrays.asList(longNumberArr));
            Collections.reverse(longNumberQueue);
            longNumberQueue.removeFirst();  // 去掉自身, 剩下的是上级
            // parent
            targetObj.set("parent", createParent(longNumberQueue));
            // level
            int level = longNumberArr.length;
            targetObj.set("level", level);
            // is_leaf
            targetObj.set("is_leaf", param.get("is_leaf"));
        }
    }

    /**
     * Turns the head of the queue, nearest ancestor first, into a bd_finorginfo record, consuming
     * the queue as it recurses. An existing record is returned as loaded (id only) and the rest of
     * the queue is ignored; a missing one is created with just its number, given a parent built
     * from the remaining numbers, and saved after that parent, so the chain is stored from the
     * root down.
     */
    private DynamicObject createParent(LinkedList<String> longNumberQueue) {
        if (longNumberQueue.size() == 0) return null;
        String number = longNumberQueue.poll();
        DynamicObject finOrg = TmcDataServiceHelper.loadSingle("bd_finorginfo", "id",
                new QFilter[]{ new QFilter("number", "=", number) });
        if (finOrg == null) {
            finOrg = new DynamicObject(EntityMetadataCache.getDataEntityType("bd_finorginfo"));
            finOrg.set("number", number);
            finOrg.set("parent", createParent(longNumberQueue));
            SaveServiceHelper.save(new DynamicObject[]{ finOrg });
        }
        return finOrg;
    }
}
