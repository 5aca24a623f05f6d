/*
 * Turns the daily capital report's query result into print rows. queryRowSet runs the inherited
 * query, then picks the four original-currency amount columns, plus the four converted ones when
 * showCalc is set. It hands them to the shared getDataRowSet and closes the DataSet afterwards.
 */
package kd.fi.cas.report.capitalreport.print;

import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.print.core.data.DataRowSet;
import kd.fi.cas.report.capitalreport.report.CapitalDataDay;

/**
 * 日资金日报
 *
 */
public class CapitalDataDayPrint extends CapitalDataDay implements ICapitalDataPrint {


    /**日资金日报页面不含折本*/
    private static final List<String> DAY_AMT_FIELDS = Arrays.asList("yest_original","income_original","expend_original","balan_original");
    /**
     * Order matters: getDataRowSet reads entries 0 to 3 as opening, income, expense and closing,
     * and appends these four as entries 4 to 7 when showCalc is true.
     */
    private static final List<String> DAY_AMT_FIELDS_CALC = Arrays.asList("yest_report","income_report","expend_report","balan_report");

	@Override
	public List<DataRowSet> queryRowSet(ReportQueryParam reportParam, Object extraParam,boolean showCalc) {
		// The third argument is always false here, which selects the non-Qing path of the
		// inherited query.
		return this.convert2DataRowSet(reportParam,super.query(reportParam, extraParam, false),showCalc);
	}

	/**
	 * DataSet转换List<DataRowSet>
	 *
	 * @param reportParam
	 * @param ds
	 * @param showCalc
	 * @return
	 */
	private List<DataRowSet> convert2DataRowSet(ReportQueryParam reportParam,DataSet ds,boolean showCalc){
		log.info("{}CapitalDataDayPrint_convert2DataRowSet_begin.",LOGINFO);
		// With showCalc false this list has 4 entries; with showCalc true it has 8, originals
		// first.
		List<String> needFields = getNeedFields(showCalc, DAY_AMT_FIELDS, DAY_AMT_FIELDS_CALC);
		List<DataRowSet> returns = this.getDataRowSet(reportParam,ds,needFields,showCalc);
		// Runs after getDataRowSet has read every row, so the DataSet is not needed again.
		closeDS(ds);
		log.info("{}CapitalDataDayPrint_convert2DataRowSet_end.",LOGINFO);
		return returns;
	}
}
