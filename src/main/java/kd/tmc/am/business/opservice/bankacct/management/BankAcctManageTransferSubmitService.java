/*
 * When transfer bills are submitted, this loads the bank accounts the bills point to. On each
 * account it writes or refreshes a transfer-record row keyed by bill number. It also sets the
 * new-bill flag on the bill's own use-organisation rows and adjusts which organisations may view
 * the account's history. Accounts are loaded once in bulk and shared across bills through a
 * primary-key map, so several bills for one account all edit the same object. All accounts are
 * saved together after the loop; the bills themselves are not saved here.
 */
package kd.tmc.am.business.opservice.bankacct.management;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 银行账户管理中心转移单据提交操作中表更新
 */
public class BankAcctManageTransferSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Every bill field read in process is added to the base selector so that it is loaded with
        // each bill.
        List<String> selector = super.getSelector();
        selector.add("accountbank");
        selector.add("originorg");
        selector.add("targetorg");
        selector.add("billno");
        selector.add("transferdate");
        selector.add("billstatus");
        selector.add("transferreason");
        selector.add("transferor");
        selector.add("useorgrentry");
        selector.add("useorg");
        selector.add("accountnewbill");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // Repeated account ids collapse in the set, so each account is loaded once even when
        // several bills name it.
        Set<Object> accountIdSet = Arrays.stream(dataEntities).map(data -> data.getDynamicObject("accountbank").getPkValue()).collect(Collectors.toSet());
        DynamicObject[] accounts = BusinessDataServiceHelper.load(accountIdSet.toArray(), MetadataServiceHelper.getDataEntityType("bd_accountbanks"));
        // On a duplicate key the merge function keeps the first account instead of throwing.
        Map<Object, DynamicObject> idAndAccountMap = Arrays.stream(accounts).collect(Collectors.toMap(DataEntityBase::getPkValue, Function.identity(), (a, b) -> a));
        for (DynamicObject data : dataEntities) {
            DynamicObject dataAccount = data.getDynamicObject("accountbank");
            DynamicObject account = idAndAccountMap.get(dataAccount.getPkValue());
            DynamicObject originOrg = data.getDynamicObject("originorg");
            DynamicObject targetOrg = data.getDynamicObject("targetorg");
            String billNo = data.getString("billno");
            //添加单据至转移记录分录中
            DynamicObjectCollection transferEntries = account.getDynamicObjectCollection("transferentry");
            DynamicObject transferEntry;
            // Matching on bill number means resubmitting the same bill updates its existing row
            // rather than adding a second one. For example, one bill submitted twice leaves a
            // single row.
            if (EmptyUtil.isNoEmpty(transferEntries) && transferEntries.stream().anyMatch(e -> StringUtils.equals(e.getString("transferbillno"), billNo))) {
                transferEntry = transferEntries.stream().filter(e -> StringUtils.equals(e.getString("transferbillno"), billNo)).findFirst().get();
            } else {
                transferEntry = transferEntries.addNew();
            }
            // All fields are rewritten whether the row was found or newly added, so the row
            // mirrors the bill's current values.
            transferEntry.set("transferbillno", billNo);
            transferEntry.set("transferoriginorg", originOrg);
            transferEntry.set("transfertargetorg", targetOrg);
            transferEntry.set("transferdate", data.getDate("transferdate"));
            transferEntry.set("transferbillstatus", data.getString("billstatus"));
            transferEntry.set("transferreason", data.getString("transferreason"));
            transferEntry.set("transferor", data.getDynamicObject("transferor"));
            // 更新使用场景分录
            DynamicObjectCollection useOrgEntries = data.getDynamicObjectCollection("useorgrentry");
            if (EmptyUtil.isNoEmpty(useOrgEntries)) {
                // Rows for the origin organisation get accountnewbill false and rows for the
                // target get true; rows for other organisations are left unchanged. If origin and
                // target are the same organisation, the first branch wins and the flag ends up
                // false.
                useOrgEntries.forEach(e -> {
                    long useOrgId = e.getDynamicObject("useorg").getLong("id");
                    if (useOrgId == originOrg.getLong("id")) {
                        e.set("accountnewbill", false);
                    } else if (useOrgId == targetOrg.getLong("id")) {
                        e.set("accountnewbill", true);
                    }
                });
            }
            // 添加前让能看到得历史账户信息
            DynamicObjectCollection viewOrgEntries = account.getDynamicObjectCollection("transfervieworgentry");
            // The origin organisation is added to the view list only if it is not already there,
            // so repeat submissions do not duplicate it.
            if (EmptyUtil.isEmpty(viewOrgEntries) || viewOrgEntries.stream().noneMatch(e -> e.getDynamicObject("transfervieworg").getLong("id") == originOrg.getLong("id"))) {
                DynamicObject viewOrgEntry = viewOrgEntries.addNew();
                viewOrgEntry.set("transfervieworg", originOrg);
            }
            // The target is removed from the view list only when it differs from the origin.
            // Otherwise the row just kept or added for the origin would be removed again.
            if (targetOrg.getLong("id") != originOrg.getLong("id")) {
                viewOrgEntries.removeIf(e -> e.getDynamicObject("transfervieworg").getLong("id") == targetOrg.getLong("id"));
            }
        }
        // One save call persists every loaded account, including accounts edited by several bills.
        SaveServiceHelper.save(accounts);
    }
}
