// Stand-in of the platform: a lazy SQL query over the store; each operation wraps the one before.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.db.Store;

public class DataSet implements Iterable<Row>, Iterator<Row> {
    /** Hidden column that carries the order of orderBy through later selects. */
    private static final String ORDER_COL = "kd_rn";
    private static final Pattern NOT_NULL = Pattern.compile("(?i)(!=|<>)\\s*null\\b");
    private static final Pattern IS_NULL = Pattern.compile("(?i)(?<![<>!])=\\s*null\\b");
    private static final Pattern ROUND = Pattern.compile("(?i)\\bround\\s*\\(");
    private static final Pattern ITEM = Pattern.compile("(?i)^\\s*([a-z_]\\w*)(?:\\s+(?:as\\s+)?(\\w+))?\\s*$");

    /** Nesting depth past which a query is stored in a table first, so the store plans it in time. */
    private static final int MAX_DEPTH = 3;
    private static final AtomicLong SEQ = new AtomicLong();

    final String sql;
    final List<Object> params;
    final int depth;
    private final boolean ordered;
    private RowMeta meta;
    private Connection conn;
    private PreparedStatement ps;
    private ResultSet rs;
    private Row pending;

    public DataSet(String sql, List<Object> params) {
        this(sql, params, false, 0);
    }

    DataSet(String sql, List<Object> params, boolean ordered, int depth) {
        if (depth > MAX_DEPTH) {
            String table = store(sql, params);
            sql = "SELECT * FROM " + table + (ordered ? " ORDER BY " + ORDER_COL : "");
            params = new ArrayList<>();
            depth = 0;
        }
        this.sql = sql;
        this.params = params;
        this.ordered = ordered;
        this.depth = depth;
    }

    /**
     * Stores the rows of a query in a new table. Each decimal column takes the largest scale of its values, so a
     * rounded amount keeps its places.
     */
    private static String store(String sql, List<Object> params) {
        String table = "kd_ds_" + SEQ.incrementAndGet();
        try (Connection c = Store.connection(); PreparedStatement st = Store.prepare(c, sql, params); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            int[] scales = new int[n];
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                    if (row[i] instanceof BigDecimal) {
                        scales[i] = Math.max(scales[i], ((BigDecimal) row[i]).scale());
                    }
                }
                rows.add(row);
            }
            try (PreparedStatement create = Store.prepare(c, "CREATE TABLE " + table + " AS " + sql + " WITH NO DATA", params)) {
                create.execute();
            }
            try (java.sql.Statement alter = c.createStatement()) {
                for (int i = 0; i < n; i++) {
                    if (md.getColumnType(i + 1) == java.sql.Types.NUMERIC || md.getColumnType(i + 1) == java.sql.Types.DECIMAL) {
                        alter.execute("ALTER TABLE " + table + " ALTER COLUMN " + quote(md.getColumnLabel(i + 1))
                                + " SET DATA TYPE DECIMAL(" + (40 + scales[i]) + ", " + scales[i] + ")");
                    }
                }
            }
            Store.insert(c, table, n, rows.iterator());
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + "\n" + sql, e);
        }
        return table;
    }

    /** round(x, n) of the platform: x rounded half-up to n places, with scale n. */
    public static BigDecimal round(BigDecimal value, Integer scale) {
        return value == null || scale == null ? value : value.setScale(scale, RoundingMode.HALF_UP);
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The platform's expression as SQL: {@code x = null} is {@code x IS NULL}, round is rounding with scale. */
    public static String rewrite(String expr) {
        StringBuilder out = new StringBuilder();
        String[] parts = expr.split("'", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (i % 2 == 0) {
                part = NOT_NULL.matcher(part).replaceAll(" IS NOT NULL");
                part = IS_NULL.matcher(part).replaceAll(" IS NULL");
                part = ROUND.matcher(part).replaceAll("kd_round(");
            }
            out.append(i > 0 ? "'" : "").append(part);
        }
        return out.toString();
    }

    /** Items of a select list; one item may itself be a comma-joined list. */
    public static List<String> split(String... items) {
        List<String> out = new ArrayList<>();
        for (String item : items) {
            int depth = 0;
            boolean quoted = false;
            int start = 0;
            for (int i = 0; i < item.length(); i++) {
                char c = item.charAt(i);
                if (c == '\'') {
                    quoted = !quoted;
                } else if (!quoted && c == '(') {
                    depth++;
                } else if (!quoted && c == ')') {
                    depth--;
                } else if (!quoted && depth == 0 && c == ',') {
                    out.add(item.substring(start, i).trim());
                    start = i + 1;
                }
            }
            out.add(item.substring(start).trim());
        }
        return out;
    }

    /** A plain item {@code f}, {@code f a} or {@code f as a} qualified with a table alias; other items unchanged. */
    static String qualify(String item, String alias) {
        Matcher m = ITEM.matcher(item);
        if (!m.matches()) {
            return rewrite(item);
        }
        return alias + "." + m.group(1) + " AS " + (m.group(2) == null ? m.group(1) : m.group(2));
    }

    private String columns(String alias) {
        return Arrays.stream(getRowMeta().getFieldNames()).map(n -> alias + "." + quote(n)).collect(Collectors.joining(","));
    }

    private DataSet wrap(String items, String where) {
        String from = " FROM (" + sql + ") t" + (where == null ? "" : " WHERE " + rewrite(where));
        if (ordered) {
            return new DataSet("SELECT " + items + ", t." + ORDER_COL + from + " ORDER BY t." + ORDER_COL, params, true, depth + 1);
        }
        return new DataSet("SELECT " + items + from, params, false, depth + 1);
    }

    public DataSet select(String... items) {
        return wrap(split(items).stream().map(DataSet::rewrite).collect(Collectors.joining(",")), null);
    }

    public DataSet addField(String expr, String name) {
        if (getRowMeta().indexOf(name) >= 0) {
            return updateField(name, expr);
        }
        return wrap(columns("t") + ", (" + rewrite(expr) + ") AS " + name, null);
    }

    public DataSet updateField(String name, String expr) {
        List<String> items = new ArrayList<>();
        for (String n : getRowMeta().getFieldNames()) {
            items.add(n.equalsIgnoreCase(name) ? "(" + rewrite(expr) + ") AS " + quote(n) : "t." + quote(n));
        }
        return wrap(String.join(",", items), null);
    }

    public DataSet filter(String expr) {
        return wrap(columns("t"), expr);
    }

    public DataSet union(DataSet other) {
        List<Object> ps = new ArrayList<>(params);
        ps.addAll(other.params);
        return new DataSet("SELECT " + columns("a") + " FROM (" + sql + ") a UNION ALL SELECT " + other.columns("b")
                + " FROM (" + other.sql + ") b", ps, false, Math.max(depth, other.depth) + 1);
    }

    public DataSet orderBy(String[] fields) {
        String order = Arrays.stream(fields).map(DataSet::rewrite).collect(Collectors.joining(","));
        return new DataSet("SELECT " + columns("t") + ", ROW_NUMBER() OVER (ORDER BY " + order + ") AS " + ORDER_COL
                + " FROM (" + sql + ") t ORDER BY " + ORDER_COL, params, true, depth + 1);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    public DataSet copy() {
        DataSet copy = new DataSet(sql, params, ordered, depth);
        copy.meta = meta;
        return copy;
    }

    public RowMeta getRowMeta() {
        if (meta == null) {
            try (Connection c = Store.connection(); PreparedStatement st = Store.prepare(c, sql, params)) {
                ResultSetMetaData md = st.getMetaData();
                List<Field> fields = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    if (!ORDER_COL.equals(md.getColumnLabel(i))) {
                        fields.add(new Field(md.getColumnLabel(i), DataType.of(md.getColumnType(i))));
                    }
                }
                meta = new RowMeta(fields.toArray(new Field[0]));
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage() + "\n" + sql, e);
            }
        }
        return meta;
    }

    @Override
    public boolean hasNext() {
        if (pending != null) {
            return true;
        }
        try {
            if (rs == null) {
                getRowMeta();
                conn = Store.connection();
                ps = Store.prepare(conn, sql, params);
                rs = ps.executeQuery();
            }
            if (rs.isClosed() || !rs.next()) {
                close();
                return false;
            }
            Object[] values = new Object[meta.getFields().length];
            for (int i = 0; i < values.length; i++) {
                values[i] = rs.getObject(i + 1);
            }
            pending = new Row(meta, values);
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + "\n" + sql, e);
        }
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        Row row = pending;
        pending = null;
        return row;
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** Ends the reading of this set; sets made from it stay usable. */
    public void close() {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
