/*
 * Maps query by period to 1 and query by date to 2; ReportBalanceService compares getValue with
 * its int timeType.
 */
package kd.fi.cas.enums;

/**
 * 查询时间类型：按期间、按日期
 */
public enum TimeTypeEnum {
    BYPERIOD(1),
    BYDATE(2);

    private final Integer value;

    TimeTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
