// The example playing the host: the small sample data set it puts into the store.
package example;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.db.Store;

public final class SampleData {
    private static final String[] ROWS = {
        "INSERT INTO bos_org VALUES (1, 'A', 'Org A', TRUE), (2, 'B', 'Org B', TRUE), (3, 'C', 'Org C', FALSE)",
        "INSERT INTO bd_currency VALUES (1, 'CNY', 'CNY', '¥', 2), (2, 'USD', 'USD', '$', 2), (3, 'EUR', 'EUR', '€', 2), (4, 'JPY', 'JPY', 'J', 0)",
        "INSERT INTO bd_exratetable VALUES (10, 'ER01', 'Rate table')",
        "INSERT INTO bd_exrate_tree VALUES (1, 10, 2, 1, 7.0, NULL, DATE '2024-01-01'), (2, 10, 2, 1, 7.1, NULL, DATE '2024-03-01'),"
            + " (3, 10, 3, 1, 7.8, NULL, DATE '2024-01-01'), (4, 10, 1, 4, 20, 0.05, DATE '2024-01-01')",
        "INSERT INTO bd_periodtype VALUES (1, 'Natural')",
        "INSERT INTO bd_period VALUES (202402, '202402', '2024-02', 1, DATE '2024-02-01', DATE '2024-02-29'),"
            + " (202403, '202403', '2024-03', 1, DATE '2024-03-01', DATE '2024-03-31')",
        "INSERT INTO cas_cashmgtinit VALUES (1, 1, 1, 10, 1, TRUE), (2, 2, 1, 10, 1, FALSE)",
        "INSERT INTO bd_bankcgsetting VALUES (1, 'Commercial bank')",
        "INSERT INTO bd_finorginfo VALUES (1, 'Bank One', 1)",
        "INSERT INTO bd_accountproperty VALUES (1, 'Basic')",
        "INSERT INTO bd_accountbanks VALUES (101, '6222001', 'Org A USD account', 'A-USD', 1, 1, 1, 2, 1, 1, 'normal', 'Settlement', 'Current', 'Basic', FALSE),"
            + " (102, '6222002', 'Org B CNY account', 'B-CNY', 2, 2, 2, 1, 1, 1, 'normal', 'Settlement', 'Current', 'Basic', FALSE),"
            + " (103, '6222003', 'Org A virtual account', 'A-VIRT', 1, 1, 1, 1, 1, 1, 'normal', 'Settlement', 'Current', 'Basic', TRUE)",
        "INSERT INTO cas_accountcash VALUES (201, 'C001', 'Org A cash', 'A-Cash', 1, 1, 1, FALSE)",
        "INSERT INTO cas_cashjournal VALUES (1, 1, 201, 1, DATE '2024-01-10', 1000, 0), (2, 1, 201, 1, DATE '2024-03-05', 200, 0),"
            + " (3, 1, 201, 1, DATE '2024-03-06', 0, 50)",
        "INSERT INTO cas_bankjournal VALUES (1, 1, 101, 2, DATE '2024-02-01', 100, 0), (2, 1, 101, 2, DATE '2024-03-05', 0, 10),"
            + " (3, 2, 102, 1, DATE '2024-03-05', 300, 0)",
        "INSERT INTO cas_finalcheckout VALUES (1, 1, 202403, '1'), (2, 2, 202403, '2'), (3, 1, 202402, '3')",
    };
    private static boolean loaded;

    private SampleData() {
    }

    /** Fills the store once per JVM. */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        try (Connection conn = Store.connection(); Statement st = conn.createStatement()) {
            for (String row : ROWS) {
                st.execute(row);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        loaded = true;
    }
}
