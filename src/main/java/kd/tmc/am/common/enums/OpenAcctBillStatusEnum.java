/*
 * Each bill status letter is both the constant's name and its stored code, so the constant name
 * and getValue always agree, for example B and "B".
 */
package kd.tmc.am.common.enums;

/**
 * 开户申请单状态
 */
public enum OpenAcctBillStatusEnum {
    A("A", "暂存"),
    B("B", "已提交"),
    H("H", "办理中"),
    R("R", "待确认");

    private final String value;
    private final String name;

    OpenAcctBillStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
