// Stand-in of the platform: the one in-memory store of the JVM (H2), built from schema.sql on first use.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class Store {
    public static final String URL = "jdbc:h2:mem:kd;DATABASE_TO_LOWER=TRUE;DEFAULT_NULL_ORDERING=LOW;DB_CLOSE_DELAY=-1";
    private static boolean ready;

    private Store() {
    }

    /** A new connection to the store; the schema is created on the first call. */
    public static synchronized Connection connection() {
        try {
            Connection conn = DriverManager.getConnection(URL);
            if (!ready) {
                try (InputStream in = Store.class.getResourceAsStream("/schema.sql"); Statement st = conn.createStatement()) {
                    st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    st.execute("CREATE ALIAS IF NOT EXISTS kd_round FOR 'kd.bos.algo.DataSet.round'");
                }
                ready = true;
            }
            return conn;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A statement with its parameters set; a plain java.util.Date is passed as a timestamp. */
    public static PreparedStatement prepare(Connection conn, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, value(params.get(i)));
        }
        return ps;
    }

    /** Inserts rows of columns values into a table. */
    public static void insert(Connection conn, String table, int columns, Iterator<Object[]> rows) throws SQLException {
        String marks = String.join(",", Collections.nCopies(columns, "?"));
        try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
            while (rows.hasNext()) {
                Object[] row = rows.next();
                for (int i = 0; i < columns; i++) {
                    ps.setObject(i + 1, value(row[i]));
                }
                ps.executeUpdate();
            }
        }
    }

    private static Object value(Object v) {
        return v instanceof Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp) ? new Timestamp(((Date) v).getTime()) : v;
    }
}
