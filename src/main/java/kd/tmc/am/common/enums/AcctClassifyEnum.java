/*
 * Pairs the account classification with its stored single-letter code, which
 * BankAcctHelper.isInnerAcct compares against the acctclassify field.
 */
package kd.tmc.am.common.enums;

/**
 * 账户分类
 */
public enum AcctClassifyEnum {
    INNER_ACCOUNT("I", "内部账户");

    private final String value;
    private final String name;

    AcctClassifyEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
