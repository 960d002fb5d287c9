// Stand-in for the treasury framework (kd.tmc.fbp): enum.
package kd.tmc.fbp.common.enums;

/**
 * 账户性质
 */
public enum AcctStyleEnum {
    BASIC("basic", "基本存款账户");

    private final String value;
    private final String name;

    AcctStyleEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
