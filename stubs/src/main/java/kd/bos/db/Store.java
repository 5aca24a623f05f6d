// Stand-in of the platform: the one in-memory store of the JVM (H2), built from schema.sql on first use.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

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

}
