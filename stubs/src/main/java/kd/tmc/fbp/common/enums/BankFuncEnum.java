// Stand-in for the treasury framework (kd.tmc.fbp): enum.
package kd.tmc.fbp.common.enums;

/**
 * 银企功能
 */
public enum BankFuncEnum {
    QUERY("query", "查询"),
    PAY("pay", "付款"),
    RECEIPT("receipt", "电子回单"),
    ECD("ecd", "电子票据"),
    PROXYINQUIRY("proxyinquiry", "代理查询");

    private final String value;
    private final String name;

    BankFuncEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
