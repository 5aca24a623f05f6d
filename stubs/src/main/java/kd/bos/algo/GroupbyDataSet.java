// Stand-in of the platform: a DataSet grouped by fields, with its aggregates.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] fields;
    private final List<String> aggregates = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.fields = fields;
    }

    private GroupbyDataSet add(String function, String field) {
        aggregates.add(function + "(t." + field + ") AS " + field);
        return this;
    }

    public GroupbyDataSet sum(String field) {
        return add("SUM", field);
    }

    public GroupbyDataSet avg(String field) {
        return add("AVG", field);
    }

    public GroupbyDataSet max(String field) {
        return add("MAX", field);
    }

    public DataSet finish() {
        List<String> items = new ArrayList<>();
        for (String f : fields) {
            items.add("t." + f);
        }
        String group = items.isEmpty() ? "" : " GROUP BY " + String.join(",", items);
        items.addAll(aggregates);
        return new DataSet("SELECT " + String.join(",", items) + " FROM (" + source.sql + ") t" + group, source.params, false, source.depth + 1);
    }
}
