// Stand-in for the bank-enterprise account service (kd.tmc.service): records each account sync in the outside-call list;
// the bank-interface options of an account come from its bank category (bd_bankcgsetting.bankinterface, comma list).
package kd.tmc.service.servicehlper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import devkit.Outside;
import kd.bos.dataentity.entity.DynamicObject;

public class BankServiceHelper {

    public static void syncAccount(DynamicObject acct, boolean isDelete) {
        Outside.record("bank-enterprise cloud", "syncAccount", acct.getPkValue() + " " + acct.getString("bankaccountnumber"),
                "delete=" + isDelete);
    }

    public static void syncAccount(List<DynamicObject> accts, Boolean isDelete) {
        for (DynamicObject acct : accts) {
            syncAccount(acct, Boolean.TRUE.equals(isDelete));
        }
    }

    public static Map<String, String> getBankLoginId(DynamicObject acct) {
        Map<String, String> options = new LinkedHashMap<>();
        DynamicObject bank = acct.getDynamicObject("bank");
        DynamicObject bankCate = bank == null ? null : bank.getDynamicObject("bank_cate");
        if (bankCate != null) {
            for (String option : bankCate.getString("bankinterface").split(",")) {
                if (!option.trim().isEmpty()) {
                    options.put(option.trim(), option.trim());
                }
            }
        }
        return options;
    }
}
