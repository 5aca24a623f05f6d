// Stand-in of the platform: row helpers.
package kd.bos.algo;

public class RowUtil {
    /** A copy of the row that stays valid after the DataSet moves on. */
    public static Row persist(Row row) {
        return new Row(row.getRowMeta(), row.values().clone());
    }

    public static Object[] toArray(Row row) {
        return row.values().clone();
    }
}
