/*
 * Holds one child account's number, currency and SWIFT code as a serializable bean; each field is
 * read and written only through its own getter and setter, and all three start as null.
 */
package kd.tmc.am.business.ebservice.entity;

import java.io.Serializable;

/**
 * 子账户（代理查询账号）明细。
 */
public class ChildAcctDetail implements Serializable {
    private String accNo;
    private String currency;
    private String swiftCode;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }
}
