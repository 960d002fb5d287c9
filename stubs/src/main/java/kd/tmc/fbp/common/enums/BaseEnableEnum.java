// Stand-in for the treasury framework (kd.tmc.fbp): enum.
package kd.tmc.fbp.common.enums;

/**
 * 启用状态
 */
public enum BaseEnableEnum {
    ENABLE("1", "可用");

    private final String value;
    private final String name;

    BaseEnableEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
