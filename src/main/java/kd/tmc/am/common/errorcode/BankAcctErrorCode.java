/*
 * Builds platform ErrorCode objects for batch bank-account operations, pairing a fixed code string
 * with a localized message from the tmc-am-common bundle. The methods are instance methods and
 * build a new ErrorCode on every call.
 */
package kd.tmc.am.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 银行账户的错误码。
 */
public class BankAcctErrorCode {

    public ErrorCode BATCH_OP_ERROR() {
        return new ErrorCode("BATCH_OP_ERROR", ResManager.loadKDString("不支持批量操作，请选择一条数据。", "BankAcctErrorCode_0", "tmc-am-common", new Object[0]));
    }

    public ErrorCode NOT_SUPPORT_BATCH() {
        return new ErrorCode("NOT_SUPPORT_BATCH", ResManager.loadKDString("所选账户属于多个公司，不支持批量变更。", "BankAcctErrorCode_1", "tmc-am-common", new Object[0]));
    }

    /**
     * bankAccountNumber fills {0} and companyName fills {1}, so account 6003 yields a message that
     * names both the company and 6003.
     */
    public ErrorCode BATCH_COMPANY_NO_PARAM(String bankAccountNumber, String companyName) {
        return new ErrorCode("BATCH_COMPANY_NO_PARAM", ResManager.loadKDString("{1}未启用银行账户必须通过变更流程变更参数，不能批量变更账户{0}。", "BankAcctErrorCode_2", "tmc-am-common", bankAccountNumber, companyName));
    }
}
