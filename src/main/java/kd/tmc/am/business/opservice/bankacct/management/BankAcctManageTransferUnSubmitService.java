/*
 * When transfer bills are withdrawn, this loads the bank accounts they point to. It copies each
 * bill's current status onto the account's transfer-record row with the same bill number. Accounts
 * are loaded once in bulk, looked up by primary key, and saved together after the loop. Only the
 * status field of an existing row changes; a bill with no matching row leaves its account's data
 * as loaded.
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
 * @Description 银行账户管理中心转移单据撤销操作中表更新
 */
public class BankAcctManageTransferUnSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Of these fields, process reads only accountbank, billno and billstatus.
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

    public void process(DynamicObject[] dataEntities) throws KDException {
        // The set removes repeated account ids, so each account is loaded once.
        Set<Object> accountIdSet = Arrays.stream(dataEntities).map(data -> data.getDynamicObject("accountbank").getPkValue()).collect(Collectors.toSet());
        DynamicObject[] accounts = BusinessDataServiceHelper.load(accountIdSet.toArray(), MetadataServiceHelper.getDataEntityType("bd_accountbanks"));
        // On a duplicate key the first account is kept instead of an exception being thrown.
        Map<Object,DynamicObject> idAndAccountMap = Arrays.stream(accounts).collect(Collectors.toMap(DataEntityBase::getPkValue,Function.identity(),(a,b)->a));
        for (DynamicObject data : dataEntities) {
            DynamicObject dataAccount = data.getDynamicObject("accountbank");
            DynamicObject account = idAndAccountMap.get(dataAccount.getPkValue());
            String billNo = data.getString("billno");
            DynamicObjectCollection transferEntries = account.getDynamicObjectCollection("transferentry");
            // 修改转移记录分录中 的单据状态
            if (EmptyUtil.isNoEmpty(transferEntries) && transferEntries.stream().anyMatch(e -> StringUtils.equals(e.getString("transferbillno"), billNo))) {
                DynamicObject transferEntry = transferEntries.stream().filter(e -> StringUtils.equals(e.getString("transferbillno"), billNo)).findFirst().get();
                transferEntry.set("transferbillstatus",data.getString("billstatus"));
            }
        }
        // Every loaded account is saved, whether or not a row was matched for it.
        SaveServiceHelper.save(accounts);
    }
}
