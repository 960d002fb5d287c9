/*
 * Each constant pairs a stored code with a display label, and only the code is exposed, through
 * getValue.
 */
package kd.tmc.am.common.enums;

/**
 * 银行账户日志类型
 */
public enum AccountBankLogEnum {
    ACCOUNT_SAVE("save", "账户保存");

    private final String value;
    private final String name;

    AccountBankLogEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
