/*
 * Blocks withdrawal of a close-account application on a clearing-house account while an
 * ifm_accountacceptancebill in status B exists for the same account number. Bills are first
 * grouped by account number, then one query covers all collected numbers, and each matched number
 * is mapped back to every bill that uses it.
 */
package kd.tmc.am.business.validate.closeacct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 申请关户单反提交校验（清算中心校验）
 */
public class BankAcctCloseUnSubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Dotted paths request the account's finorgtype and bankaccountnumber, so these nested fields
     * are loaded.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> fields = new ArrayList<>(0);
        fields.add(String.join(".", "accountbank", "finorgtype"));
        fields.add(String.join(".", "accountbank", "bankaccountnumber"));
        return fields;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // The set feeds the query filter. The map keeps every bill per account number, because
        // several bills in one batch can point to the same account.
        Set<String> bankAccountNumberSet = new HashSet<>(10);
        Map<String, List<ExtendedDataEntity>> dataEntityMap = new HashMap<>(10);
        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject dyObj = data.getDataEntity();
            DynamicObject acctBankDy = dyObj.getDynamicObject("accountbank");
            if(EmptyUtil.isNoEmpty(acctBankDy)) {
                String finOrgType = acctBankDy.getString("finorgtype");
                // Accounts of other organization types, and accounts without a number, are never
                // collected, so this check cannot block them.
                if(FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(finOrgType)) {
                    String bankAccountNumber = acctBankDy.getString("bankaccountnumber");
                    if(EmptyUtil.isNoEmpty(bankAccountNumber)) {
                        bankAccountNumberSet.add(bankAccountNumber);
                        dataEntityMap.computeIfAbsent(bankAccountNumber, k -> new ArrayList<>()).add(data);
                    }
                }
            }
        }
        // When no clearing-house number was collected, no query runs.
        if(EmptyUtil.isNoEmpty(bankAccountNumberSet)) {
            QFilter qFilter = new QFilter("bankaccountnumber", "in", bankAccountNumberSet);
            qFilter.and("billstatus", "=", "B");
            DynamicObjectCollection ifmBills = QueryServiceHelper.query("ifm_accountacceptancebill", "id,bankaccountnumber", qFilter.toArray());
            if(EmptyUtil.isNoEmpty(ifmBills)) {
                Set<String> ifmAcctBanks = ifmBills.stream().map(bill -> bill.getString("bankaccountnumber")).collect(Collectors.toSet());
                if(EmptyUtil.isNoEmpty(ifmAcctBanks)) {
                    for (String acctNumber : ifmAcctBanks) {
                        // Example: bills X and Y both use number 001 and a status B bill exists
                        // for 001, so X and Y each get one error. A number with no entry in the
                        // map yields an empty list.
                        for (ExtendedDataEntity data : dataEntityMap.getOrDefault(acctNumber, new ArrayList<>(0))) {
                            this.addErrorMessage(data, ResManager.loadKDString("下游内部金融单据不为“暂存”状态，不允许操作撤销。", "BankAcctOpenUnSubmitValidator_1", "tmc-am-business", new Object[0]));
                        }
                    }
                }
            }
        }
    }
}
