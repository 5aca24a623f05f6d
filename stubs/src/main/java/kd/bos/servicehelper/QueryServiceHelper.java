// Stand-in of the platform: entity queries over the store; the entity is the table, filters are parameters.
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.Store;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    private static final Pattern ITEM = Pattern.compile("(?i)^\\s*([\\w.]+)(?:\\s+(?:as\\s+)?(\\w+))?\\s*$");
    private static final Map<String, Map<String, String>> REFS = new HashMap<>();

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(null, entity, fields, filters, null);
    }

    /**
     * The algoKey argument is ignored in this stub, unlike the platform, which passes it on to its
     * query engine as the key of the query.
     */
    public static DynamicObjectCollection query(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        List<Object> params = new ArrayList<>();
        String sql = sql(entity, fields, filters, orderBy, params);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        try (Connection conn = Store.connection(); PreparedStatement ps = Store.prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.set(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + "\n" + sql, e);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        List<Object> params = new ArrayList<>();
        return new DataSet(sql(entity, fields, filters, orderBy, params), params);
    }

    /** Foreign-key columns of a table and the tables they reference, as schema.sql declares them. */
    static synchronized Map<String, String> refs(String table) {
        return REFS.computeIfAbsent(table, t -> {
            Map<String, String> refs = new HashMap<>();
            try (Connection conn = Store.connection(); ResultSet rs = conn.getMetaData().getImportedKeys(null, null, t)) {
                while (rs.next()) {
                    refs.put(rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME"));
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return refs;
        });
    }

    private static String sql(String entity, String fields, QFilter[] filters, String orderBy, List<Object> params) {
        Map<String, String> joins = new LinkedHashMap<>();
        List<String> items = new ArrayList<>();
        for (String item : DataSet.split(fields)) {
            Matcher m = ITEM.matcher(item);
            if (!m.matches()) {
                throw new IllegalArgumentException("select item " + item);
            }
            String key = m.group(2) == null ? m.group(1) : m.group(2);
            items.add(column(entity, m.group(1), joins) + " AS \"" + (key.contains(".") ? key : key.toLowerCase()) + "\"");
        }
        List<String> where = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    filter.getConditions().forEach(c -> where.add(condition(entity, c, joins, params)));
                }
            }
        }
        List<String> order = new ArrayList<>();
        if (orderBy != null && !orderBy.isBlank()) {
            for (String o : orderBy.split(",")) {
                String[] parts = o.trim().split("\\s+");
                order.add(column(entity, parts[0], joins) + (parts.length > 1 ? " " + parts[1] : ""));
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(",", items)).append(" FROM ").append(entity).append(" t0");
        joins.forEach((path, join) -> sql.append(join));
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", where));
        }
        if (!order.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(",", order));
        }
        return sql.toString();
    }

    private static String condition(String entity, QFilter c, Map<String, String> joins, List<Object> params) {
        String col = column(entity, c.getProperty(), joins);
        String cp = c.getCP();
        if (cp.endsWith("in")) {
            List<Object> values = QFilter.values(c.getValue());
            if (values.isEmpty()) {
                return cp.startsWith("not") ? "1 = 1" : "1 = 0";
            }
            params.addAll(values);
            return col + " " + cp.toUpperCase() + " (" + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
        }
        if (c.getValue() == null && ("=".equals(cp) || "!=".equals(cp) || "<>".equals(cp))) {
            return col + ("=".equals(cp) ? " IS NULL" : " IS NOT NULL");
        }
        params.add(c.getValue());
        return col + " " + cp.toUpperCase() + " ?";
    }

    /**
     * The column of a property path: {@code x.id} and {@code x.fbasedataid} are the reference column x itself,
     * a longer path joins through the referenced tables.
     */
    private static String column(String entity, String path, Map<String, String> joins) {
        String[] parts = path.toLowerCase().split("\\.");
        int last = parts.length - 1;
        if (last > 0 && ("id".equals(parts[last]) || "fbasedataid".equals(parts[last]))) {
            last--;
        }
        String alias = "t0";
        String table = entity;
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < last; i++) {
            prefix.append('.').append(parts[i]);
            String ref = refs(table).get(parts[i]);
            if (ref == null) {
                throw new IllegalArgumentException(entity + ": no reference " + path);
            }
            String next = "j" + (joins.containsKey(prefix.toString()) ? new ArrayList<>(joins.keySet()).indexOf(prefix.toString()) : joins.size());
            joins.putIfAbsent(prefix.toString(), " LEFT JOIN " + ref + " " + next + " ON " + next + ".id = " + alias + "." + parts[i]);
            alias = next;
            table = ref;
        }
        return alias + "." + parts[last];
    }
}
