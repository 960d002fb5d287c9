// Stand-in for the treasury framework (kd.tmc.fbp): enum.
package kd.tmc.fbp.common.enums;

/**
 * 金融机构类别
 */
public enum FinOrgTypeEnum {
    CLEARINGHOUSE("1", "结算中心"),
    FINCOMP("3", "财务公司");

    private final String value;
    private final String name;

    FinOrgTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
