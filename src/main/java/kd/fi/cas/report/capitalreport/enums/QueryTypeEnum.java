/*
 * String codes for the two organization query modes; getValue returns org or company.
 */
package kd.fi.cas.report.capitalreport.enums;

/**
 * 查询组织类型：按资金组织（账户的核算组织）、按开户公司
 */
public enum QueryTypeEnum {
    ORG("org"),
    COMPANY("company");

    private final String value;

    QueryTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
