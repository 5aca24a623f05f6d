/*
 * Builds an exchange-rate dataset that converts each currency into a single target currency, using
 * a given rate table. Direct rates are left-joined onto every currency, and inverse rates are
 * added with source and target swapped. A fixed rate of 1 is added from the target currency to
 * itself. The result is then narrowed to rows for the target currency whose effective date is the
 * latest for each source and target pair. Each row carries orgcurid, curid, exrate and groupid.
 */
package kd.fi.cas.report;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/*
 * 资金报表取币别汇率工具类
 */
public class CapitalSumSet {
	public static DataSet getCurExr(Long exrateTableId, Long calcCurId) {
		
		// 查询币别
		DataSet crcyDS = QueryServiceHelper.queryDataSet(getAlgoKey("getCapitalSumDataSet_currency"),
    	          "bd_currency", "id", null, null);

		// 查询正汇率
		QFilter[] exrateFilters = new QFilter[] { new QFilter("exctable", "=", exrateTableId) };
		// Direct rates are read as one unit of orgcur equals excval of cur, and only from the
		// requested rate table.
		DataSet rateDS = QueryServiceHelper.queryDataSet(getAlgoKey("getCapitalSumDataSet_exrate"), 
				"bd_exrate_tree", "id, cur, orgcur, excval, effectdate, exctable", exrateFilters, null);
		// The left join keeps currencies that have no rate in this table, so they appear with null
		// rate columns.
		DataSet exrateDS = crcyDS
				.join(rateDS, JoinType.LEFT)
				.on("id", "orgcur")
				.select(new String[] {"id"},
		                new String[] {"cur", "excval", "effectdate", "exctable"})
				.finish();

		// 以汇率表为组，维护组id字段
		String exctableStr = "case when exctable = null then " + exrateTableId.toString() + " else exctable end as groupid";
		// A null exctable from the left join is replaced with the requested table id, so those
		// rows still match the groupid filter below.
		exrateDS = exrateDS.select(
				new String[]{"id as orgcurid", "cur as curid", "excval as exrate", "effectdate", exctableStr});

		// 查询反汇率
		DataSet indirectDS = QueryServiceHelper.queryDataSet(getAlgoKey("getCapitalSumDataSet_exrate"), 
				"bd_exrate_tree",
				"id, cur, orgcur, indirectexrate, effectdate, exctable", exrateFilters, null);
		// 以汇率表为组，维护组id字段
		String indExctblStr = "case when exctable = null then " + exrateTableId.toString() + " else exctable end as groupid";
		// Inverse rates swap the currencies so each table entry can also convert cur back to
		// orgcur; a missing inverse rate defaults to 1.
		DataSet indExrateDS = indirectDS.select(new String[] {
				"cur as orgcurid", "orgcur as curid", 
				"case when indirectexrate = null then 1 else indirectexrate end as exrate", 
				"effectdate", indExctblStr});

		// 合并正反汇率
		exrateDS = exrateDS.union(indExrateDS);

		// 增加计算币别对自身的换算汇率1
		DataSet selfExrate = getCurDS(calcCurId, calcCurId, exrateTableId);
		// The target currency converts to itself at rate 1, so rows already in that currency find
		// a rate too.
		exrateDS = exrateDS.union(selfExrate);
		
		// 按原币、目标币分组，取最大生效日期
		String fltrStr = "groupid = " + exrateTableId + " and curid = " + calcCurId;
		// A copy is grouped while the original is kept for the join back, so both uses read the
		// same rows.
		DataSet exrateDSgr = exrateDS.copy();
		exrateDSgr = exrateDSgr.filter(fltrStr)
				.groupBy(new String[]{"orgcurid", "curid"})
		          .max("effectdate")
		          .finish();
		// Joining on the pair and its maximum effective date keeps only the latest rate rows, and
		// every row that shares that latest date is kept.
		exrateDS = exrateDS.join(exrateDSgr, JoinType.INNER)
				 .on("orgcurid", "orgcurid")
		         .on("curid", "curid")
		         .on("effectdate", "effectdate")
				 .select(new String[] {"orgcurid", "curid", "exrate", "groupid"}, new String[] {"effectdate"}).finish();
		return exrateDS;
	}

	/**
	 * Returns a one-row dataset with rate 1, stamped with the current time so it counts as the
	 * latest rate for its pair unless the table holds a later one.
	 */
	private static DataSet getCurDS(Long orgcurid, Long curid, Long groupid) {
		List<Object[]> dataList = new ArrayList<>();
		Date effectdate = new Date();
		dataList.add(new Object[] { orgcurid, curid, new BigDecimal(1), new Timestamp(effectdate.getTime()), groupid});
		return Algo.create("CapitalSumDataSet.getcurds").createDataSet(dataList,
				new RowMeta(new Field[]{
				new Field("orgcurid", DataType.LongType), new Field("curid", DataType.LongType),
				new Field("exrate", DataType.BigDecimalType), new Field("effectdate", DataType.TimestampType),
				new Field("groupid", DataType.LongType)}));
	}

	/**
	 * The method name is returned unchanged and used as the algorithm key for queries.
	 */
	protected static String getAlgoKey(String methodName) {
		return methodName;
	}
}
