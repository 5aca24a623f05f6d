// Stand-in of the platform: creates DataSets from rows, loaded into a new table of the store.
package kd.bos.algo;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.db.Store;

public class Algo {
    private static final AtomicLong SEQ = new AtomicLong();

    public static Algo create(String key) {
        return new Algo();
    }

    public DataSet createDataSet(List<Object[]> rows, RowMeta meta) {
        return createDataSet(rows.iterator(), meta);
    }

    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta meta) {
        String table = "kd_algo_" + SEQ.incrementAndGet();
        List<String> cols = new ArrayList<>();
        for (Field f : meta.getFields()) {
            cols.add(DataSet.quote(f.getName().toLowerCase()));
        }
        List<String> defs = new ArrayList<>();
        for (int i = 0; i < cols.size(); i++) {
            defs.add(cols.get(i) + " " + meta.getFields()[i].getDataType().sqlType);
        }
        try (Connection conn = Store.connection(); Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE " + table + " (" + String.join(",", defs) + ")");
            Store.insert(conn, table, cols.size(), rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return new DataSet("SELECT " + cols.stream().collect(Collectors.joining(",")) + " FROM " + table, new ArrayList<>());
    }
}
