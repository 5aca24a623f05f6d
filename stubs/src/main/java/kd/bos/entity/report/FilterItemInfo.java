// Stand-in of the platform: one filter item of a report query (property, value, compare type).
package kd.bos.entity.report;

import java.math.BigDecimal;

public class FilterItemInfo {
    private final String propName;
    private final Object value;
    private final String compareType;

    public FilterItemInfo(String propName, Object value) {
        this(propName, value, "=");
    }

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public String getCompareType() {
        return compareType;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    /** A number or a numeric text ("3" reads as 3); null or blank gives 0. */
    public int getInt() {
        return (int) getLong();
    }

    public long getLong() {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isBlank() ? 0L : Long.parseLong(value.toString().trim());
    }

    public BigDecimal getBigDecimal() {
        return value == null || value.toString().isBlank() ? null : new BigDecimal(value.toString().trim());
    }
}
