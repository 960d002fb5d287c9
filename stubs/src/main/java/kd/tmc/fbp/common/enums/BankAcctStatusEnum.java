// Stand-in for the treasury framework (kd.tmc.fbp): enum.
package kd.tmc.fbp.common.enums;

/**
 * 银行账户状态
 */
public enum BankAcctStatusEnum {
    NORMAL("normal", "正常"),
    FREEZE("freeze", "冻结"),
    CLOSING("closing", "销户中"),
    CLOSED("closed", "已销户"),
    CHANGING("changing", "变更中");

    private final String value;
    private final String name;

    BankAcctStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        for (BankAcctStatusEnum e : values()) {
            if (e.value.equals(value)) {
                return e.name;
            }
        }
        return value;
    }
}
