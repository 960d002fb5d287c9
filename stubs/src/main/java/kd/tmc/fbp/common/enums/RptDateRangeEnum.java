// Stand-in for the treasury framework (kd.tmc.fbp): enum.
package kd.tmc.fbp.common.enums;

/**
 * 报表日期范围
 */
public enum RptDateRangeEnum {
    CUSTOM("custom", "自定义");

    private final String value;
    private final String name;

    RptDateRangeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
