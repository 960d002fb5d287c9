/*
 * Each constant pairs the code stored for an inner account's status with a label; getValue returns
 * the code, and the label has no getter.
 */
package kd.tmc.am.common.enums;

/**
 * 内部账户状态
 */
public enum InnerAcctStatusEnum {
    NORMAL("normal", "正常"),
    CHANGING("changing", "变更中"),
    CLOSING("closing", "销户中");

    private final String value;
    private final String name;

    InnerAcctStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
