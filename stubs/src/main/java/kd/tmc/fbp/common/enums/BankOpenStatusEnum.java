// Stand-in for the treasury framework (kd.tmc.fbp): enum.
package kd.tmc.fbp.common.enums;

/**
 * 开户申请单状态
 */
public enum BankOpenStatusEnum {
    OPEN_AUDITING("D", "开户审核中");

    private final String value;
    private final String name;

    BankOpenStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
