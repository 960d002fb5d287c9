/*
 * Supplies localized bank-account messages from tmc-am-common under BankAcctBizResource keys.
 * Getters with an argument fill {0} with an account or bill number, and %s texts are left for the
 * caller. Several texts repeat AmBizResource texts word for word but resolve through separate
 * keys.
 */
package kd.tmc.am.common.resource;

import kd.bos.dataentity.resource.ResManager;

/**
 * 银行账户的提示信息。
 */
public class BankAcctBizResource {

    public String getCurrencyChangeError() {
        return ResManager.loadKDString("账户已被引用，不允许删除已有币种。", "BankAcctBizResource_00", "tmc-am-common", new Object[0]);
    }

    public String getCurrencyError() {
        return ResManager.loadKDString("币种不能为空。", "BankAcctBizResource_01", "tmc-am-common", new Object[0]);
    }

    /**
     * The save test that appends defaultcurrency 0 expects this text.
     */
    public String getDefCurrError() {
        return ResManager.loadKDString("默认币种不能为空。", "BankAcctBizResource_02", "tmc-am-common", new Object[0]);
    }

    /**
     * arg 6002 gives 银行账户6002存在未审核的销户申请单, which the freeze test expects for close bill 30.
     */
    public String getExistAcctCloseBill(String arg) {
        return ResManager.loadKDString("银行账户{0}存在未审核的销户申请单。", "BankAcctBizResource_03", "tmc-am-common", arg);
    }

    /**
     * The preclose test with change bill 40 in status B expects this for account 2.
     */
    public String getExistChangeApplyBill(String arg) {
        return ResManager.loadKDString("银行账户{0}存在未审核的变更申请单。", "BankAcctBizResource_04", "tmc-am-common", arg);
    }

    /**
     * The basic-account save test expects this text.
     */
    public String getExistBasicAccount() {
        return ResManager.loadKDString("该公司已存在基本存款账户。", "BankAcctBizResource_05", "tmc-am-common", new Object[0]);
    }

    public String getExistBasicAccount2() {
        return ResManager.loadKDString("同一公司不能同时保存多个基本存款账户。", "BankAcctBizResource_06", "tmc-am-common", new Object[0]);
    }

    public String getExistDefaultPay(String arg) {
        return ResManager.loadKDString("开户申请单{0}已申请默认付款账户。", "BankAcctBizResource_07", "tmc-am-common", arg);
    }

    public String getExistDefaultRec(String arg) {
        return ResManager.loadKDString("开户申请单{0}已申请默认收款账户。", "BankAcctBizResource_08", "tmc-am-common", arg);
    }

    public String getExistRepeatNumber(String arg) {
        return ResManager.loadKDString("开户申请单{0}存在相同的银行账号。", "BankAcctBizResource_09", "tmc-am-common", arg);
    }

    public String getMultioutacctError() {
        return ResManager.loadKDString("该公司已存在默认付款账户%s。", "BankAcctBizResource_10", "tmc-am-common", new Object[0]);
    }

    public String getMultiinacctError() {
        return ResManager.loadKDString("该公司已存在默认收款账户%s。", "BankAcctBizResource_11", "tmc-am-common", new Object[0]);
    }

    public String getOpendateError() {
        return ResManager.loadKDString("开户日期不能晚于今天。", "BankAcctBizResource_12", "tmc-am-common", new Object[0]);
    }

    /**
     * The proxy currency and the proxy account number must both be filled or both be empty.
     */
    public String getProxyAccountValidator() {
        return ResManager.loadKDString("代理查询币种与代理查询账号须同时填写或同时为空。", "BankAcctBizResource_13", "tmc-am-common", new Object[0]);
    }
}
