// Stand-in for the treasury framework (kd.tmc.fbp): enum.
package kd.tmc.fbp.common.enums;

/**
 * 销户申请单状态
 */
public enum BankCloseStatusEnum {
    CLOSE_AUDITING("D", "销户审核中");

    private final String value;
    private final String name;

    BankCloseStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
