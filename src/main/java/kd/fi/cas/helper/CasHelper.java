/*
 * Small shared helpers: emptiness checks handed on to EmptyUtil, and decimal formatting.
 */
package kd.fi.cas.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.fi.cas.util.EmptyUtil;

/**
 * 出纳通用工具
 */
public class CasHelper {

    /**
     * null、空白文本、空集合、空 Map、空数组为空
     */
    public static boolean isEmpty(Object obj) {
        return EmptyUtil.isEmpty(obj);
    }

    /**
     * 按精度四舍五入，返回不带科学计数法的文本，如 1234.565 精度 2 得 "1234.57"
     */
    public static String formatDecimal(BigDecimal amount, Integer precision) {
        // Both arguments must be non-null: precision is unboxed and amount is dereferenced.
        return amount.setScale(precision, RoundingMode.HALF_UP).toPlainString();
    }
}
