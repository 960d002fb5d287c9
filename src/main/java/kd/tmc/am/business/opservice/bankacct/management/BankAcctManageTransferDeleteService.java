/*
 * Removes a transfer bill's traces from its bank account when the bill is deleted. process loads
 * each bill's account, drops the transfer entries carrying the bill number, and adds view-org
 * entries for the origin orgs of the account's remaining transfer bills. The deleted bill's origin
 * org loses its view entry only when no remaining bill has that same origin org. All loaded
 * accounts are saved once at the end.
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
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 管理权转让删除
 */
public class BankAcctManageTransferDeleteService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("accountbank");
        selector.add("originorg");
        selector.add("targetorg");
        selector.add("billno");
        selector.add("transferdate");
        selector.add("billstatus");
        selector.add("transferreason");
        selector.add("transferor");
        selector.add("transferdate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Set<Object> accountIdSet = Arrays.stream(dataEntities).map(
                data -> data.getDynamicObject("accountbank").getPkValue()
        ).collect(Collectors.toSet());
        // Accounts are loaded as bd_accountbanks here, while the audit loads them as
        // am_accountbank.
        DynamicObject[] accounts = BusinessDataServiceHelper.load(
                accountIdSet.toArray(),
                MetadataServiceHelper.getDataEntityType("bd_accountbanks")
        );
        // The first object wins on duplicate keys, so bills sharing an account edit one object and
        // their changes add up.
        Map<Object, DynamicObject> idAndAccountMap = Arrays.stream(accounts).collect(
                Collectors.toMap(DataEntityBase::getPkValue, Function.identity(), (a, b) -> a)
        );
        // Ids of all bills being deleted, so the remaining-bill lookup excludes every one of them,
        // not just the current bill.
        Object[] deleteIds = Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray();
        for (DynamicObject data: dataEntities) {
            DynamicObject dataAccount = data.getDynamicObject("accountbank");
            DynamicObject account = idAndAccountMap.get(dataAccount.getPkValue());
            DynamicObject originOrg = data.getDynamicObject("originorg");
            String billNo = data.getString("billno");
            DynamicObjectCollection transferEntries = account.getDynamicObjectCollection("transferentry");
            if (EmptyUtil.isNoEmpty(transferEntries)) {
                // Removes every entry with this bill's number, not only the first.
                transferEntries.removeIf(e -> StringUtils.equals(e.getString("transferbillno"), billNo));
            }
            DynamicObjectCollection viewOrgEntries = account.getDynamicObjectCollection("transfervieworgentry");
            // View-org work runs only when the account already has view entries; an account with
            // none gets none added.
            if (EmptyUtil.isNoEmpty(viewOrgEntries)) {
                // Org ids already present; Set.add returning false below stops a duplicate entry
                // from being added.
                Set<Long> orgIdSet = viewOrgEntries.stream().map(e ->
                        e.getDynamicObject("transfervieworg").getLong("id")
                ).collect(Collectors.toSet());
                // Origin orgs of the account's remaining transfer bills, keyed by bill id.
                Map<Object, DynamicObject> originOrgList = TmcDataServiceHelper.loadFromCache(
                        "am_management_transfer",
                        "originorg",
                        new QFilter[]{
                                new QFilter("accountbank",
                                        "=",
                                        account.getPkValue()
                                ),
                                // 排除本次删除的单据
                                new QFilter("id", "not in", deleteIds)
                        }
                );
                // If no other bill remains, the map is empty, nothing is added, and the removal
                // below drops the origin org's entry. Example: origin 10 on this bill and on
                // another remaining bill keeps org 10, but origin 10 on this bill alone removes
                // it.
                if (!CollectionUtils.isEmpty(originOrgList)) {
                    originOrgList.forEach((key, transfer) -> {
                        DynamicObject transferOriginOrg = transfer.getDynamicObject("originorg");
                        // Bills with no origin org are skipped.
                        if (transferOriginOrg != null && orgIdSet.add(transferOriginOrg.getLong("id"))) {
                            DynamicObject viewOrgEntry = viewOrgEntries.addNew();
                            viewOrgEntry.set("transfervieworg", transferOriginOrg);
                        }
                    });
                }
                // 其余转让单仍为该原组织时保留其查看分录
                viewOrgEntries.removeIf(e ->
                        e.getDynamicObject("transfervieworg").getLong("id") == originOrg.getLong("id")
                                && originOrgList.values().stream().map(transfer -> transfer.getDynamicObject("originorg"))
                                .noneMatch(org -> org != null && org.getLong("id") == originOrg.getLong("id"))
                );
            }
        }
        // Saved in one call after every bill has been applied.
        SaveServiceHelper.save(accounts);
    }
}
