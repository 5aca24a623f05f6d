// Stand-in of the platform: a join of two DataSets on key pairs.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String> on = new ArrayList<>();
    private final List<String> items = new ArrayList<>();

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add("a." + leftField + " = b." + rightField);
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        DataSet.split(leftFields).forEach(f -> items.add(DataSet.qualify(f, "a")));
        DataSet.split(rightFields).forEach(f -> items.add(DataSet.qualify(f, "b")));
        return this;
    }

    public DataSet finish() {
        List<Object> params = new ArrayList<>(left.params);
        params.addAll(right.params);
        return new DataSet("SELECT " + String.join(",", items) + " FROM (" + left.sql + ") a " + type.name() + " JOIN ("
                + right.sql + ") b ON " + String.join(" AND ", on), params, false, Math.max(left.depth, right.depth) + 1);
    }
}
