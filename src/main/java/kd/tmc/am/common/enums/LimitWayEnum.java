/*
 * Pairs one limit mode's stored code, single, with its label; callers read only the code through
 * getValue.
 */
package kd.tmc.am.common.enums;

/**
 * 限额方式
 */
public enum LimitWayEnum {
    SINGLE("single", "单笔限额");

    private final String value;
    private final String name;

    LimitWayEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
