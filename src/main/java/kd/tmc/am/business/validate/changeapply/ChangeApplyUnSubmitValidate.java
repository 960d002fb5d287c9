/*
 * Blocks withdrawing submission of change-apply bills whose accounts have downstream acceptance
 * bills in status B. Account numbers of clearinghouse-type accounts are gathered from all bills in
 * the batch. One query then looks up ifm_accountacceptancebill records with those numbers and that
 * status, and every bill linked to a found number gets an error message. Accounts of other
 * financial organisation types are never checked.
 */
package kd.tmc.am.business.validate.changeapply;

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
 * 单据撤销校验，如果下游内部金融单据已提交，则不能撤销
 */
public class ChangeApplyUnSubmitValidate extends AbstractTmcBizOppValidator {
    /**
     * Loads each account row's bank account with its financial organisation type and account
     * number, the only fields the check reads.
     */
    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> fields = new ArrayList<>(0);
        fields.add(String.join(".","entryentity2","e_accountbank"));
        fields.add(String.join(".","e_accountbank","finorgtype"));
        fields.add(String.join(".","e_accountbank","bankaccountnumber"));
        return fields;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        Set<String> bankAccountNumberSet = new HashSet<>(10);
        // Numbers are gathered across the whole batch so the database is queried once, and the map
        // leads each number back to the bills listing it. A bill listing the same number in two
        // rows is added twice and later receives the message twice.
        Map<String, List<ExtendedDataEntity>> dataEntityMap = new HashMap<>(10);
        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject dyObj = data.getDataEntity();
            DynamicObjectCollection acctEntries = dyObj.getDynamicObjectCollection("entryentity2");
            if (EmptyUtil.isNoEmpty(acctEntries)) {
                for (DynamicObject entry : acctEntries) {
                    DynamicObject accountBank = entry.getDynamicObject("e_accountbank");
                    if (EmptyUtil.isNoEmpty(accountBank)) {
                        String finOrgType = accountBank.getString("finorgtype");
                        // Only clearinghouse accounts are collected, and empty account numbers are
                        // dropped because they could not be matched.
                        if (FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(finOrgType)) {
                            String bankAccountNumber = accountBank.getString("bankaccountnumber");
                            if (EmptyUtil.isNoEmpty(bankAccountNumber)) {
                                bankAccountNumberSet.add(bankAccountNumber);
                                dataEntityMap.computeIfAbsent(bankAccountNumber, k -> new ArrayList<>()).add(data);
                            }
                        }
                    }
                }
            }
        }
        // With no collected number the query is skipped and no bill gets an error.
        if (EmptyUtil.isNoEmpty(bankAccountNumberSet)) {
            QFilter qFilter = new QFilter("bankaccountnumber", "in", bankAccountNumberSet);
            qFilter.and("billstatus", "=", "B");
            DynamicObjectCollection ifmBills = QueryServiceHelper.query("ifm_accountacceptancebill",
                    "id,bankaccountnumber", qFilter.toArray());
            if (EmptyUtil.isNoEmpty(ifmBills)) {
                // Several downstream bills sharing one account number collapse to a single entry,
                // so the message count follows the change bill's rows, not the number of
                // downstream bills.
                Set<String> ifmAcctBanks = ifmBills.stream().map(bill -> bill.getString("bankaccountnumber")).collect(Collectors.toSet());
                if (EmptyUtil.isNoEmpty(ifmAcctBanks)) {
                    for (String acctNumber : ifmAcctBanks) {
                        // getOrDefault yields an empty list for a returned number with no mapped
                        // bill, so such a number adds no message.
                        for (ExtendedDataEntity data : dataEntityMap.getOrDefault(acctNumber, new ArrayList<>(0))) {
                            this.addErrorMessage(data, ResManager.loadKDString("下游内部金融单据不为“暂存”状态，" +
                                            "不允许操作撤销。", "BankAcctOpenUnSubmitValidator_1",
                                    "tmc-am-business", new Object[0]));
                        }
                    }
                }
            }
        }
    }
}
