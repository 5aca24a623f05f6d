/*
 * Defines the print contract for capital reports: each implementation returns its report rows as
 * print DataRowSets. getDataRowSet walks a DataSet once and copies text columns under
 * print-template keys, turning null into an empty string. It writes four amounts, or eight when
 * showCalc is set, each prefixed with the row's currency sign. getNeedFields builds the positional
 * amount-column list that getDataRowSet indexes into, so the two must be used together.
 */
package kd.fi.cas.report.capitalreport.print;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.ObjectField;
import kd.bos.print.core.data.field.TextField;
import kd.fi.cas.enums.CategoryEnum;
import kd.fi.cas.enums.TimeTypeEnum;
import kd.fi.cas.util.EmptyUtil;

/**
 * 资金数据接口
 *
 */
public interface ICapitalDataPrint {
	/**
	 * Shared by all implementations; interface fields are implicitly static and final.
	 */
	Log logger = LogFactory.getLog(ICapitalDataPrint.class);
	
	/**日志使用*/
	String LOGINFO = "CapitalReportData:";

	/**
	 * 查询表格行
	 *
	 * @param reportParam
	 * @param extraParam
	 * @param showCalc
	 * @return
	 */
	List<DataRowSet> queryRowSet(ReportQueryParam reportParam, Object extraParam,boolean showCalc);
	
	/**
	 * 转DataRowSet结果集
	 * @param reportParam
	 * @param ds
	 * @param amtFields
	 * @param showCalc
	 * @return
	 */
	default List<DataRowSet> getDataRowSet(ReportQueryParam reportParam, DataSet ds,List<String> amtFields,boolean showCalc){
		// 16 is only the initial capacity; the list grows with the row count.
		List<DataRowSet> returns = new ArrayList<>(16);
		logger.info("{}ICapitalDataPrint_ICapitalDataPrint_begin.", ICapitalDataPrint.LOGINFO);
		// A DataSet is read forward once; after this loop it is exhausted.
		while (ds.hasNext()) {
			Row row = ds.next();
			DataRowSet capitalsumbody = new DataRowSet();

			// The filter is re-read for each row but gives the same timetype and category every
			// time.
			FilterInfo filterInfo = reportParam.getFilter();
			int timeType = filterInfo.getInt("timetype");
			if (TimeTypeEnum.BYPERIOD.getValue().intValue() == timeType) {
				capitalsumbody.put("period", 
						new TextField(ICapitalDataPrint.dealNull(row.getString("periodname"))));// 期间
			}
			// If timetype is neither BYPERIOD nor BYDATE, the row gets no period key at all.
			if (TimeTypeEnum.BYDATE.getValue().intValue() == timeType) {
				capitalsumbody.put("period", 
						new TextField(ICapitalDataPrint.dealNull(row.getString("periodname2"))));// 期间
			}
			capitalsumbody.put("org", 
					new TextField(ICapitalDataPrint.dealNull(row.getString("orgname"))));// 公司名称
			capitalsumbody.put("fundtype", 
					new TextField(ICapitalDataPrint.dealNull(row.getString("capitaltype"))));// 资金类型
			capitalsumbody.put("account", 
					new TextField(ICapitalDataPrint.dealNull(row.getString("acctname"))));// 账户名称
			capitalsumbody.put("currencyname", 
					new TextField(ICapitalDataPrint.dealNull(row.getString("currencyname"))));// 币种
			int category = filterInfo.getInt("category");
			// For any category other than CASH, bank-specific columns are added; cash-only reports
			// leave these keys absent.
			if (CategoryEnum.CASH.getValue().compareTo(category) != 0) {
				capitalsumbody.put("acctpurpose", 
						new TextField(ICapitalDataPrint.dealNull(row.getString("acctpurpose"))));// 账户用途
				capitalsumbody.put("bank", 
						new TextField(ICapitalDataPrint.dealNull(row.getString("finorginfo"))));// 开户银行
				capitalsumbody.put("rptbanktype", 
						new TextField(ICapitalDataPrint.dealNull(row.getString("rptbanktype"))));// 银行类别
			}
			capitalsumbody.put("bankno", 
					new TextField(ICapitalDataPrint.dealNull(row.getString("accountnumber"))));// 账号

			// The sign is glued in front of the amount as text, so the print value is a String,
			// not a number. For example, sign "¥" and amount 1200.50 give "¥1200.50", and a null
			// amount gives "¥0".
			String sign = row.getString("sign") == null ? "" : row.getString("sign");
			capitalsumbody.put("startcurr", new ObjectField(
					sign + (row.getBigDecimal(amtFields.get(0)) == null ? "0" :
							row.getBigDecimal(amtFields.get(0)))));// 期初余额-原币
			capitalsumbody.put("reccurr", new ObjectField(
					sign + (row.getBigDecimal(amtFields.get(1)) == null ? "0" :
							row.getBigDecimal(amtFields.get(1)))));// 本期收入-原币
			capitalsumbody.put("paycurr", new ObjectField(
					sign + (row.getBigDecimal(amtFields.get(2)) == null ? "0" :
							row.getBigDecimal(amtFields.get(2)))));// 本期支出-原币
			capitalsumbody.put("endcurr", new ObjectField(
					sign + (row.getBigDecimal(amtFields.get(3)) == null ? "0" :
							row.getBigDecimal(amtFields.get(3)))));// 期末余额-原币

			// With showCalc true, amtFields must hold 8 entries or get(4) throws
			// IndexOutOfBoundsException; getNeedFields with the same flag guarantees this.
			if(showCalc){
				// Converted amounts use the report currency's own sign, from frptsign rather than
				// sign.
				String rptsign = row.getString("frptsign") == null ? "" : row.getString("frptsign");
				capitalsumbody.put("startbdcurr", new ObjectField(
						rptsign + (row.getBigDecimal(amtFields.get(4)) == null ? "0" :
								row.getBigDecimal(amtFields.get(4)))));// 期初余额-折本
				capitalsumbody.put("recbdcurr", new ObjectField(
						rptsign + (row.getBigDecimal(amtFields.get(5)) == null ? "0" :
								row.getBigDecimal(amtFields.get(5)))));//本期收入-折本
				capitalsumbody.put("paybdcurr", new ObjectField(
						rptsign + (row.getBigDecimal(amtFields.get(6)) == null ? "0" :
								row.getBigDecimal(amtFields.get(6)))));//本期支出-折本
				capitalsumbody.put("endbdcurr", new ObjectField(
						rptsign + (row.getBigDecimal(amtFields.get(7)) == null ? "0" :
								row.getBigDecimal(amtFields.get(7)))));//期末余额-折本
			}

			returns.add(capitalsumbody);
		}
		// The DataSet is closed here, so callers must not read it afterwards.
		if (EmptyUtil.isNoEmpty(ds)) {
			ds.close();
		}

		logger.info("{}ICapitalDataPrint_ICapitalDataPrint_end.", ICapitalDataPrint.LOGINFO);
		return returns;
	}
	
	/**
	 * 空值转为空字符串
	 */
	static String dealNull(String obj) {
		// Keeps null cells from reaching TextField; any non-null string, including an empty one,
		// passes through unchanged.
		if (obj == null) {
			return "";
		} else {
			return obj;
		}
	}
	
	/**
	 * 获取需要的列值，是否显示折本
	 * @param showCalc
	 * @param fields
	 * @param fields_calc
	 * @return
	 */
	default List<String> getNeedFields(boolean showCalc,List<String> fields,List<String> fields_calc) {
		// Copies into a new ArrayList, so the caller's constant lists are never changed. Those
		// lists come from Arrays.asList and are fixed-size, so addAll on them would fail anyway.
		List<String> returns = new ArrayList<>(fields);
		if (showCalc) {
			returns.addAll(fields_calc);
		}
		return returns;
	}
	
}
