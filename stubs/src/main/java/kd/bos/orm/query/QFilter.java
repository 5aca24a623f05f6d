// Stand-in of the platform: a query condition (property, comparator, value), joined with and.
package kd.bos.orm.query;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** This condition and the ones joined to it with and. */
    public List<QFilter> getConditions() {
        List<QFilter> all = new ArrayList<>();
        all.add(this);
        nests.forEach(n -> all.addAll(n.getConditions()));
        return all;
    }

    /** The values of an in condition (a collection or an array). */
    public static List<Object> values(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        List<Object> list = new ArrayList<>();
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    /** The condition as a DataSet filter expression, e.g. {@code status = 'b'} or {@code org in (1,2)}. */
    @Override
    public String toString() {
        String self;
        if (cp.endsWith("in")) {
            List<Object> vs = values(value);
            self = vs.isEmpty() ? "1 = 0" : property + " " + cp + " (" + vs.stream().map(QFilter::literal).collect(Collectors.joining(",")) + ")";
        } else {
            self = property + " " + cp + " " + literal(value);
        }
        StringBuilder sb = new StringBuilder(self);
        nests.forEach(n -> sb.append(" and ").append(n));
        return nests.isEmpty() ? sb.toString() : "(" + sb + ")";
    }

    private static String literal(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        if (v instanceof Date) {
            v = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
