/*
 * Validates, at audit, the change apply bill's change rows against each bank account it lists. It
 * loads all listed accounts in one batch, then checks every change row for every account. A change
 * of opening bank must not switch an account between virtual and real, judged by whether the new
 * bank's category is virtual. A change of related settlement accounts must not include any account
 * that the bank account's electronic receipt link still depends on.
 */
package kd.tmc.am.business.validate.changeapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.common.helper.AmHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;

/**
 * 变更申请审核校验器
 */
public class ChangeApplyAuditValidate extends AbstractTmcBizOppValidator {
    /**
     * Selects the account, applicant and related settlement account fields;
     * entryentity.relatedsettleacct is the one the related-account branch reads.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList();
        //银行账号名称
        selector.add("accountbank");
        //申请日期
        selector.add("applydate");
        //申请人
        selector.add("applyuser");
        //关联结算户
        selector.add("entryentity.relatedsettleacct");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
            DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
            // Account references come from the entryentity2 rows, one id per listed account.
            Object[] bankAcctIds = accountEntryEntities.stream().map(o -> o.getDynamicObject("e_accountbank").getPkValue()).toArray();
            DynamicObject[] bankAccounts = TmcDataServiceHelper.load(bankAcctIds, EntityMetadataCache.getDataEntityType("am_accountbank"));
            // Keyed by primary key so each entryentity2 row can fetch its fully loaded account,
            // including isvirtual.
            Map<Object, DynamicObject> bankAcctMap = Arrays.stream(bankAccounts).collect(Collectors.toMap(DataEntityBase::getPkValue, v -> v));
            for (DynamicObject accountEntryEntity : accountEntryEntities) {
                DynamicObject bankAcct = bankAcctMap.get(accountEntryEntity.getDynamicObject("e_accountbank").getPkValue());
                boolean isVirtual = bankAcct.getBoolean("isvirtual");
                // Every change row is checked against every account, so with two accounts a
                // failing row can add its message twice.
                for (DynamicObject entry : entryEntity) {
                    String changeFieldName = entry.getString("e_changefield");
                    // The bank field name is matched ignoring case, while relatedsettleacct must
                    // match exactly. Change rows for any other field are not checked here.
                    if ("bank".equalsIgnoreCase(changeFieldName)){
                        DynamicObject changeFieldValue = (DynamicObject) entry.get("e_basedata");
                        Object[] bankIds = {changeFieldValue.getPkValue()};
                        // The new bank is loaded as a bd_finorginfo record to read its bank_cate
                        // category. If nothing loads, the bank check adds no message.
                        DynamicObject[] banks = TmcDataServiceHelper.load(bankIds, EntityMetadataCache.getDataEntityType("bd_finorginfo"));
                        if (banks != null && banks.length > 0){
                            DynamicObject bankObj = banks[0];
                            DynamicObject bankCate = bankObj.getDynamicObject("bank_cate");
                            //根据开户银行类别判断新开户行是否为虚拟账户
                            boolean newBankIsVirtual = false;
                            // Without a category the new bank counts as real, so a virtual account
                            // changed to an uncategorised bank is rejected.
                            if (AmHelper.isNotEmpty(bankCate)) {
                                Long id = (Long) bankCate.getPkValue();
                                if (AmHelper.isNotEmpty(id) && Boolean.TRUE.equals(VisibleVirtualAcctHelper.checkVirtualAcct(id))) {
                                    newBankIsVirtual = true;
                                }
                            }
                            // Example: a virtual account (isvirtual true) changed to a bank whose
                            // category is not virtual gives false != true, so the error is added.
                            // Real to real passes.
                            if (newBankIsVirtual != isVirtual) {
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("虚拟账户和真实账户不能互相变更。", "BankAccountChangeValidator_4", "tmc-am-business"));
                            }
                        }
                    } else if ("relatedsettleacct".equals(changeFieldName)) {
                        //校验关联结算户与银行账号启用的电子回单关联是否存在关联，存在则不允许关闭电子回单申请
                        Set<Long> acctSet = AccountBankHelper.getElecPaymentRelatedAcctIds(bankAcct.getLong("id"));
                        // Collects the ids of the settlement accounts chosen on this change row.
                        Set<Long> relatedSettleAcct = entry.getDynamicObjectCollection("e_relatedsettleacct").stream()
                                .map(acct -> acct.getDynamicObject("fbasedataid").getLong("id"))
                                .collect(Collectors.toSet());
                        AmBizResource amBizResource = new AmBizResource();
                        for (Long id : relatedSettleAcct) {
                            if (acctSet.contains(id)) {
                                // Looks up the account number only to name the offending account
                                // in the message.
                                DynamicObject settleAcct =
                                        QueryServiceHelper.queryOne("am_accountbank",
                                                "bankaccountnumber",
                                                new QFilter[]{new QFilter("id", "=", id)});
                                this.addErrorMessage(dataEntity,
                                        amBizResource.getExistElecPaymentAcctUnClose(settleAcct.getString("bankaccountnumber")));
                            }
                        }

                    }
                }
            }
        }
    }

}
