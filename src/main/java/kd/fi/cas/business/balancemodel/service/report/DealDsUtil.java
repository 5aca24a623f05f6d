/*
 * Builds a left-joined DataSet from two DataSets, matching one key field on each side.
 */
package kd.fi.cas.business.balancemodel.service.report;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;

/**
 * DataSet 工具
 */
public class DealDsUtil {

    /** 左连接：左表全部字段加右表的 rightFields */
    public static DataSet getLeftJoinDs(DataSet left, DataSet right, String leftKey, String rightKey, String[] rightFields) {
        // Left rows with no match keep their values and get null in each of rightFields; the
        // output columns are every left column in order, then rightFields.
        return left.join(right, JoinType.LEFT).on(leftKey, rightKey)
                .select(left.getRowMeta().getFieldNames(), rightFields).finish();
    }
}
