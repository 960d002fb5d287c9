// Stand-in for the treasury framework (kd.tmc.fbp): enum.
package kd.tmc.fbp.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {
    SAVE("A", "暂存"),
    AUDIT("C", "已审核"),
    HANDLE("H", "办理中");

    private final String value;
    private final String name;

    BillStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
