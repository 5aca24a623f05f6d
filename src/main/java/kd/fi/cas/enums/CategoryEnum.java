/*
 * Maps the cash, bank and combined summary categories to the integer codes 1, 2 and 3.
 */
package kd.fi.cas.enums;

/**
 * 汇总类型：现金、银行、现金和银行
 */
public enum CategoryEnum {
    CASH(1),
    BANK(2),
    CASHANDBANK(3);

    private final Integer value;

    CategoryEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
