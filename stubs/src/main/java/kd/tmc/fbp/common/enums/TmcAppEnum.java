// Stand-in for the treasury framework (kd.tmc.fbp): enum of treasury apps.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    AM("am"),
    IFM("ifm");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
