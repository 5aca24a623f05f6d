/*
 * Names the single balance query mode as a constant whose getValue gives the int code 1.
 */
package kd.fi.cas.business.balancemodel.service.balance;

/**
 * 余额查询方式：期初余额加截止日发生额
 */
public enum BalanceQueryType {
    BEGINDATE_ENDOCCUR(1);

    private final int value;

    BalanceQueryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
