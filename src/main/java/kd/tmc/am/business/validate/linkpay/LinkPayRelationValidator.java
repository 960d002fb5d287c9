/*
 * Checks payment relation records one at a time: each needs entries, no entry may use its own
 * account as parent, an account repeated within a record needs a condition on every entry and at
 * least one default, and no account may already appear in another enabled record with the same pay
 * model and currency. The first failure throws and ends validation.
 */
package kd.tmc.am.business.validate.linkpay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description:支付关系校验
 */
public class LinkPayRelationValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the header and entry fields read by validate to the parent's list so they are
        // loaded.
        List<String> selector = super.getSelector();
        selector.add("currency");
        selector.add("entryentity.e_account");
        selector.add("entryentity.e_parentacct");
        selector.add("entryentity.e_applcondition");
        selector.add("acctpaymodel");
        selector.add("entryentity.e_default");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {

        for (ExtendedDataEntity data : dataEntities) {
            // 保存所有账户对，即支付关系分录行
            Map<Long, List<DynamicObject>> entriesByAccount = new HashMap<>(10);
            // 支付账户对
            DynamicObject info = data.getDataEntity();
            // 支付/付款关系维护分录
            DynamicObjectCollection entries = info.getDynamicObjectCollection("entryentity");
            // A missing or empty entry collection fails before any account is read.
            if (entries == null || entries.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("请维护支付关系信息", "LinkPayRelationValidator_0", "tmc-am-business", new Object[0]));
            }
            // 账户对的全部账户
            List<Object> accountIdList = new ArrayList<>(entries.size());

            // One pass collects account ids for the later query, groups entries by account and
            // checks each entry's parent account.
            for (DynamicObject entry : entries) {
                // 分录行对应的账户
                Long accountId = entry.getDynamicObject("e_account").getLong("id");
                accountIdList.add(accountId);
                // 按账户归集分录行
                if (entriesByAccount.containsKey(accountId)) {
                    List<DynamicObject> list = entriesByAccount.get(accountId);
                    list.add(entry);
                } else {
                    List<DynamicObject> list = new ArrayList<>();
                    list.add(entry);
                    entriesByAccount.put(accountId, list);
                }

                // 分录行对应的母账户，可为空
                DynamicObject parentAcct = entry.getDynamicObject("e_parentacct");
                // The parent account is optional; an entry without one skips the self-parent
                // check.
                if (EmptyUtil.isNoEmpty(parentAcct)) {
                    Long parentacctId = parentAcct.getLong("id");
                    // Compares boxed ids with Objects.equals, so equal values match even outside
                    // the small cached Long range.
                    if (Objects.equals(accountId, parentacctId)) {
                        throw new KDBizException(ResManager.loadKDString("账户与母账户不能相同，请修改", "LinkPayRelationValidator_1", "tmc-am-business", new Object[0]));
                    }
                }
            }

            for (List<DynamicObject> entryList : entriesByAccount.values()) {
                // An account used by one entry needs neither a condition nor a default.
                if (entryList.size() == 1) {
                    continue;
                }
                //多个相同账户对，适用条件不能为空
                for (DynamicObject ent : entryList) {
                    // 适用条件
                    String applcondition = ent.getString("e_applcondition");
                    // For example, two entries for account 1001 pass only if both conditions are
                    // non-empty; one blank condition rejects the record.
                    if (EmptyUtil.isEmpty(applcondition)) {
                        throw new KDBizException(ResManager.loadKDString("不能维护适用条件为空的多个相同账户对", "LinkPayRelationValidator_2", "tmc-am-business", new Object[0]));
                    }
                }
                //多个相同账户对，至少需要一个默认标识
                boolean noDefault = true;
                for (DynamicObject ent : entryList) {
                    // 是否默认母账户
                    boolean def = ent.getBoolean("e_default");
                    if (def) {
                        noDefault = false;
                    }
                }
                // At least one entry per repeated account must be default; several defaults are
                // not rejected here.
                if (noDefault) {
                    throw new KDBizException(ResManager.loadKDString("多个相同账户对需要指定一个默认母账户", "LinkPayRelationValidator_3", "tmc-am-business", new Object[0]));
                }
            }
            String number = info.getString("number");

            // Other records conflict only if enabled, with the same pay model and currency and a
            // different number; repeated ids in the list do not affect the in test.
            QFilter qFilter = new QFilter("entryentity.e_account", "in", accountIdList);
            qFilter.and("acctpaymodel", "=", info.getString("acctpaymodel"));
            qFilter.and("enable", "=", true);
            //当前记录排除掉
            qFilter.and("number", "<>", number);
            //过滤出同币种下支付账户的
            qFilter.and("currency", "=", info.getDynamicObject("currency").getLong("id"));

            DataSet dataSet = QueryServiceHelper.queryDataSet("am_linkpayrelation", "am_linkpayrelation", "entryentity.e_account.number", new QFilter[]{qFilter}, null);

            StringBuilder accountNumber = new StringBuilder();
            // 去重
            DataSet distinctDataSet = dataSet.distinct();
            // distinct drops repeated numbers before joining, so rows A01, A01, B02 give A01;B02;
            // once trimmed.
            for (Row r : distinctDataSet) {
                accountNumber.append(r.getString("entryentity.e_account.number"));
                accountNumber.append(";");
            }
            // Both data sets are closed after the numbers are copied, before the exception below.
            distinctDataSet.close();
            dataSet.close();

            //同币种下支付账户不能存在于两个支付关系中
            if (accountNumber.length() > 0) {
                // Removes the trailing semicolon left by the loop; the length check above keeps
                // this off an empty builder.
                accountNumber.deleteCharAt(accountNumber.length() - 1);
                throw new KDBizException(String.format(ResManager.loadKDString("账户“%s”已经存在支付关系的记录，不能重复维护。", "LinkPayRelationValidator_4", "tmc-am-business", new Object[0]),
                        accountNumber));
            }
        }
    }
}
