// Stand-in for the treasury framework (kd.tmc.fbp): enum.
package kd.tmc.fbp.common.enums;

/**
 * 应用参数
 */
public enum TmcParamEnum {
    AM001("AM001", "银行账户开户、销户须走流程"),
    AM002("AM002", "银行账户销户须走流程"),
    AM003("AM003", "银行账户必须通过变更流程变更");

    private final String value;
    private final String name;

    TmcParamEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
