/*
 * Turns subclass column definitions and a DataSet into plain column and row arrays. getColumns
 * exposes the first three entries of each definition. getRows parses the filter JSON, asks the
 * subclass for data and reads each value by its column key, so row arrays line up with getColumns.
 */
package kd.fi.cas.report.qing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.util.JSONUtils;

/**
 * 轻分析取数插件基类：分析宿主以过滤表单交来的 JSON 取列和行
 */
public abstract class AbstractQingAnlsDataPlugin {

    /** 列定义：{字段标识, 标题, 字段类型, ...}，顺序即列顺序 */
    protected abstract List<Object[]> getColumnItems();

    /** 按过滤条件取数 */
    protected abstract DataSet getDataSet(Map<String, Object> paramMap);

    /** 各列的 {key, caption, type} */
    public List<Object[]> getColumns() {
        List<Object[]> columns = new ArrayList<>();
        for (Object[] item : getColumnItems()) {
            columns.add(new Object[]{item[0], item[1], item[2]});
        }
        return columns;
    }

    /** 各行按列顺序的值 */
    @SuppressWarnings("unchecked")
    public List<Object[]> getRows(String filterJson) {
        Map<String, Object> paramMap = JSONUtils.cast(filterJson, Map.class);
        List<Object[]> columnItems = getColumnItems();
        List<Object[]> rows = new ArrayList<>();
        DataSet ds = getDataSet(paramMap);
        while (ds.hasNext()) {
            Row row = ds.next();
            Object[] values = new Object[columnItems.size()];
            for (int i = 0; i < values.length; i++) {
                // Each column key item[0] must be a String naming a field of the DataSet.
                values[i] = row.get((String) columnItems.get(i)[0]);
            }
            rows.add(values);
        }
        ds.close();
        return rows;
    }
}
