/*
 * Copies each row of a DataSet into a list with RowUtil.persist. find returns the first row whose
 * field equals a non-null value, and throws NoSuchElementException when none does.
 */
package kd.fi.cas.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowUtil;

/** Reading the rows of a job's DataSet. */
public final class Fixture {

    public static List<Row> rows(DataSet ds) {
        List<Row> rows = new ArrayList<>();
        ds.forEach(r -> rows.add(RowUtil.persist(r)));
        return rows;
    }

    public static Row find(List<Row> rows, String field, Object value) {
        return rows.stream().filter(r -> value.equals(r.get(field))).findFirst().orElseThrow();
    }
}
