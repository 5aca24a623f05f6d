/*
 * Adds subtotal, total and grand-total rows to a report dataset and sorts the result so each
 * summary row sits with its group. addTotalRowAndSort runs the steps in order. addSumSortFields
 * derives one sort key name per group field and stores the first key and the rest in instance
 * fields. dsAddSumSortFields adds those key columns, doAddTotalRow unions grouped sums for each
 * level, and dsSort orders by the interleaved key list. Each call overwrites those instance
 * fields, so the helpers rely on addSumSortFields having run earlier in the same call. Only rows
 * with sumlevel 0 feed subtotals and totals; summary rows get sumlevel 1, 2 or 3.
 */
package kd.fi.cas.report.capitalreport.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TotalRowService {

    /**
     * Sort key name of the first group field. addSumSortFields sets it, the data gets the constant
     * '0' in this column, and getSortFields sorts it descending.
     */
    private String totalSort_Field;
    /**
     * Sort key names of all group fields except the first; summary rows set these to NULL unless
     * the level groups by them.
     */
    private List<String> subsort_fields;

    private static final int iniSize = 16;
    private static final String SUMSORT_PREFIX = "sumsort_";
    private static final Log log = LogFactory.getLog(TotalRowService.class);

    /**
     * 添加合计行，并排序
     * @param groupFields 分组字段
     * @param sumFields 合计字段
     * @param ds 表
     * @param totalGroupField 合计行组标识字段
     * @param showSubTotal 是否显示小计
     * @return 添加合计行并排序后的表
     */
    public DataSet addTotalRowAndSort(List<String> groupFields, List<String> sumFields, DataSet ds,
                                      String totalGroupField, boolean showSubTotal) {
        //表数据排序字段
        log.info("addTotalRowAndSort_begin.");
       // Produces an interleaved list such as sumsort_forgname, forgname, sumsort_ftype, ftype. It
       // serves both as the grouping ladder for the totals and as the final sort order.
       List<String> groupFields_sumSort = addSumSortFields(groupFields);
        //添加字段及值
       ds = dsAddSumSortFields(groupFields, ds);
        //表添加合计行
       ds = doAddTotalRow(groupFields_sumSort, sumFields, ds, totalGroupField,  showSubTotal);
        //排序;
        return dsSort(groupFields_sumSort, ds);
    }

    /**
     * 排序
     * @param groupFields
     * @param ds
     * @return
     */
    private DataSet dsSort (List<String> groupFields, DataSet ds){
        log.info("sortDs_begin.");
        // Orders by the interleaved list, with the first sort key descending and the rest in the
        // order given.
        return ds.select(ds.getRowMeta().getFieldNames()).orderBy(getSortFields(groupFields).toArray(new String[0]));
    }

    /**
     * 添加排序字段及值
     * @param groupFields
     * @param ds
     * @return
     */
    private DataSet dsAddSumSortFields(List<String> groupFields, DataSet ds){
        log.info("dsAddSumSortFields_begin.");
        //第一维度的排序字段固定取'0'，其他维度的排序字段按规则取值
        ds = ds.addField("'0'", totalSort_Field);
        // Every group field except the first gets a sort key column. It holds the field's value,
        // or the literal sumsort_ when the value compares equal to null or the empty string.
        for (String groupField : groupFields) {
            // The first group field's name is recovered by splitting its key on the prefix, so
            // only that field is skipped.
            String field = totalSort_Field.split(SUMSORT_PREFIX)[1];
            if (!field.equals(groupField) ){
                String sumsortField = getSumSortField(groupField);
                ds = ds.addField(getSumSortValue(groupField), sumsortField);
            }
        }
        return ds;
    }

    /**
     * 添加排序字段
     * @param groupFields
     * @return
     */
    private List<String> addSumSortFields(List<String> groupFields){
        List<String> returns = new ArrayList<>(groupFields.size());
        // Reset on every call; it collects every key and then loses the first one below.
        subsort_fields = new ArrayList<>(groupFields.size());
        String sumsortField;
        for (String groupField : groupFields) {
            sumsortField = getSumSortField (groupField);
            subsort_fields.add(sumsortField);
            returns.add(sumsortField);
            returns.add(groupField);
        }
        // Requires at least one group field, because an empty list makes get(0) throw.
        totalSort_Field = getSumSortField (groupFields.get(0));
        subsort_fields.remove(totalSort_Field);
        return returns;
    }

    private String getSumSortValue(String field){
        // For forgname this yields: case when forgname = null or forgname = '' then 'sumsort_'
        // else forgname end.
        return String.format("case when %1$s = null or %1$s = '' then '%2$s' else %1$s end", field,SUMSORT_PREFIX);
    }

    private String getSumSortField(String field){
        return SUMSORT_PREFIX + field;
    }

    /**
     * The values double as the sumlevel written to summary rows: 1 for subtotal, 2 for total, 3
     * for grand total.
     */
    public  enum  TotalRowEnum {
        SUBTOTAL (1),
        TOTAL (2),
        SUM (3);

        private Integer value;
        TotalRowEnum(Integer value){
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**组装合计行数据*/
    private DataSet doAddTotalRow (List<String> groupFields, List<String> sumFields, DataSet ds,
                                  String totalGroupField, boolean showSubTotal) {
        log.info("doAddTotalRow_begin_showSubTotal:{}.", showSubTotal ? 1 : 0);
        DataSet returns = ds;
        //没有分组字段时，不添加合计行
        if (groupFields == null || groupFields.size() == 0)
            return  ds;
        //没有需要合计的字段时，不添加合计行
        if (sumFields == null || sumFields.size() == 0)
            return returns;
        int size = groupFields.size();
        String[] groupArray = groupFields.toArray(new String[0]);
        TotalRowEnum totalType;
        // With three group fields the array is sumsort_g1, g1, sumsort_g2, g2, sumsort_g3, g3, of
        // size 6, with its first plain field at index 1. At i = 0 it groups by all six and labels
        // g3 as a subtotal. At i = 2 it groups by the first four and labels g2 as a subtotal. At i
        // = 4 it groups by the first two and labels g1 as the total. Odd i land on sort keys and
        // are skipped. Without subtotals only i = 4 remains.
        for (int i = 0; i < size; i++) {
            //判断合计类型
            totalType = (i == size - getSumPos(groupArray) - 1) ?
                    TotalRowEnum.TOTAL : TotalRowEnum.SUBTOTAL;
            //不显示小计时跳过小计行；排序字段不做合计
            if ((!showSubTotal && TotalRowEnum.SUBTOTAL == totalType)
                    || groupArray[size - i - 1].startsWith(SUMSORT_PREFIX))
                continue;
            // Every level groups the original ds rather than the growing union, so one summary row
            // is never added into another.
            DataSet dsTotal = totalDataSet(ds, getSubGroupFields (i,  groupArray), sumFields, totalType, groupArray[size -i -1]);
            returns = returns.union(dsTotal);
            dsTotal.close();
        }
        //总计只处理第一个维度(除排序字段)
        DataSet dsTotal = totalDataSet(returns, Collections.singletonList(totalGroupField), sumFields, TotalRowEnum.SUM, groupArray[getSumPos(groupArray)]);
        returns = returns.union(dsTotal);
        dsTotal.close();
        return returns;
    }

    private DataSet totalDataSet( DataSet ds,List<String> groupFields, List<String> sumFields,
                                 TotalRowEnum type, String totalField) {
        log.info("TotalRowService.totalDataSet.groupFields:{}---{}", type.getValue(), groupFields.toString());
        //过滤指定数据合计行，分组合计
        DataSet dsTemp = ds.copy();
        // Keeps the rows that feed this level and groups them by that level's keys.
        GroupbyDataSet dsTempG = dsTemp.filter(getTotalFilter(type))
                .groupBy(groupFields.toArray(new String[0]));
        dsTemp.close();
        // Decimal-place columns are averaged rather than summed, so rows that all have precision 2
        // keep 2 instead of adding up.
        for (String sumField : sumFields) {
            if (sumField.equalsIgnoreCase("frptamtdecimal")
                    || sumField.equalsIgnoreCase("famtdecimal"))
                //精确小数位取平均值
                dsTempG.avg(sumField);
            else
                dsTempG.sum(sumField);
        }

        DataSet totalDs = dsTempG.finish();
        List<String> selectField = new LinkedList<>();
        String fieldName;
        // Rebuilds every input column in its original order so that the summary rows can be
        // unioned with the input. The labelled field gets its tip, sumlevel gets the level value,
        // and summed and grouped columns pass through. Everything else, including sort keys the
        // level does not group by, becomes NULL.
        Field[] fields = ds.getRowMeta().getFields();
        for (Field field : fields) {
            fieldName = field.getName();
            //合计行标识(标签后面添加小计、合计或总计字样)
            if(fieldName.equals(totalField))
                selectField.add(getTotalTip(type, totalField));
            //合计级别标识。
            else if (fieldName.equals("sumlevel"))
                selectField.add( getTotalLevel(type) + " as sumlevel");
            else if (sumFields.contains(fieldName) || groupFields.contains(fieldName))// 合计及分组字段保留
                selectField.add(field.getName());
            else if (fieldName.equalsIgnoreCase(totalSort_Field))
                selectField.add(groupFields.contains(fieldName) ? fieldName :"NULL as " + fieldName);
            else if (subsort_fields.contains(fieldName))
                selectField.add(groupFields.contains(fieldName) ? fieldName :"NULL as " + fieldName);
            else //其它字段值为空
                selectField.add("NULL as " + fieldName);
        }
        log.info("TotalRowService.totalDataSet.selectField:{}", selectField.toString());
        // The pieces are joined with commas into one select expression.
        return totalDs.select(String.join(",", selectField));
    }
    /**
     * Returns the index of the first field without the sort prefix: 1 for the interleaved list, 0
     * when every field has the prefix.
     */
    private int getSumPos(String[] groupArray){
        int size = groupArray.length;
        for (int i = 0; i < size ; i++) {
            if (!groupArray[i].startsWith(SUMSORT_PREFIX)){
                return i;
            }
        }
        return 0;
    }
    //取前 size - pos 个分组字段
    private List<String> getSubGroupFields(int pos, String[] groupArray){
        // Keeps the first size - pos fields; for example, pos 2 on six fields keeps four.
        List<String> returns = new ArrayList<>(iniSize);
        int size = groupArray.length;
        for (int i = 0; i < size - pos; i++) {
            returns.add(groupArray[i]);
        }
        return returns;
    }

    /**
     * Subtotal and total levels read the detail rows; the grand total reads rows already marked 2,
     * that is, the totals.
     */
    private String getTotalFilter(TotalRowEnum type){
        switch (type) {
            case SUBTOTAL:
            case TOTAL:
                return "sumlevel = 0";
            case SUM:
                return "sumlevel = 2";
            default:
                return "sumlevel = 0";
        }
    }

    private int getTotalLevel(TotalRowEnum type){
        switch (type) {
            case SUBTOTAL:
                return TotalRowEnum.SUBTOTAL.getValue();
            case TOTAL:
                return TotalRowEnum.TOTAL.getValue();
            case SUM:
                return TotalRowEnum.SUM.getValue();
            default:
                return TotalRowEnum.SUBTOTAL.getValue();
        }
    }

    //设置合计行标识：小计、合计在字段值后追加，总计直接显示
    private String getTotalTip(TotalRowEnum type, String field){
        // Loads each label expression as a localizable string and fills in the field name.
        // Subtotals and totals append 小计 or 合计 to the field's value, and the grand total replaces
        // the value with 总计.
        switch (type) {
            case SUBTOTAL:
                return String.format(ResManager.loadKDString("CONCAT(%1$s,'小计') as %2$s", "TotalRowService_1", "fi-cas-report"), field, field);
            case TOTAL:
                return String.format(ResManager.loadKDString("CONCAT(%1$s,'合计') as %2$s", "TotalRowService_2", "fi-cas-report"), field, field);
            case SUM:
                return String.format(ResManager.loadKDString("'总计' as %1$s", "TotalRowService_3", "fi-cas-report"), field);
            default:
                return field;
        }
    }

    private List<String> getSortFields (List<String> groupFields){
        List<String> returns = new LinkedList<>();
        int size = groupFields.size();
        for (int i = 0; i < size; i++) {
            String field = groupFields.get(i);
            // Only the first sort key sorts descending; every other entry is trimmed and sorts in
            // the default direction.
            if (totalSort_Field.equals(field))
                returns.add(field + " desc");
            else
                returns.add(field.trim());
        }
        return returns;
    }
}
