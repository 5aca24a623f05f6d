/*
 * Turns the date-range capital summary's query result into print rows. The filter's timetype picks
 * either the period (month) or the day amount columns, plus their converted twins when showCalc is
 * set. Every row gets a period label built from the datefrom and dateto filters, and the shared
 * getDataRowSet then builds one print row per DataSet row.
 */
package kd.fi.cas.report.capitalreport.print;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.print.core.data.DataRowSet;
import kd.fi.cas.enums.TimeTypeEnum;
import kd.fi.cas.report.capitalreport.report.CapitalDataSum;

/**
 * 日期区间的综合资金日报
 *
 */
public class CapitalDataSumPrint extends CapitalDataSum implements ICapitalDataPrint {


    /**综合资金日报页面不含折本*/
    private static final List<String> MONTH_AMT_FIELDS = Arrays.asList("monthstart","debitamount","creditamount","monthbalance");
    /**
     * Each pair of lists keeps the same order (start, debit, credit, balance), because
     * getDataRowSet reads them by position.
     */
    private static final List<String> MONTH_AMT_FIELDS_CALC = Arrays.asList("monthstartcalc","debitamountcalc","creditamountcalc","monthbalancecalc");

    private static final List<String> DAY_AMT_FIELDS = Arrays.asList("daystart","daydebitamount","daycreditamount","daybalance");
    private static final List<String> DAY_AMT_FIELDS_CALC = Arrays.asList("daystartcalc","daydebitamountcalc","daycreditamountcalc","daybalancecalc");

	@Override
	public List<DataRowSet> queryRowSet(ReportQueryParam reportParam, Object extraParam,boolean showCalc) {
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
		List<String> needFields = null;
		FilterInfo filterInfo = reportParam.getFilter();
		log.info("{}CapitalDataSumPrint_convert2DataRowSet_begin.",LOGINFO);

		int timeType = filterInfo.getInt("timetype");
        // Only BYPERIOD selects the month columns; any other timetype value falls through to the
        // day columns.
        if(TimeTypeEnum.BYPERIOD.getValue().intValue() == timeType){
            needFields = getNeedFields(showCalc,MONTH_AMT_FIELDS,MONTH_AMT_FIELDS_CALC);
		}else{
            needFields = getNeedFields(showCalc,DAY_AMT_FIELDS,DAY_AMT_FIELDS_CALC);
		}

        // The date label is added whatever the timetype, but getDataRowSet only reads it for
        // BYDATE.
        List<DataRowSet> returns = this.getDataRowSet(reportParam,addDateField(filterInfo,ds),needFields,showCalc);
        // closeDS receives the DataSet as it was before addField, not the one returned by
        // addDateField.
        closeDS(ds);
        log.info("{}CapitalDataSumPrint_convert2DataRowSet_end.",LOGINFO);
		return returns;
	}

	/**
	 * 拼接日期
	 *
	 * @param filters
	 * @param ds
	 */
	private DataSet addDateField(FilterInfo filters, DataSet ds) {
		Date datefrom = filters.getDate("datefrom");
		Date dateto = filters.getDate("dateto");
		// The month is not zero-padded but the day is, and the two dates are joined with a hyphen.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/dd");
		// The single quotes make the expression a string constant, so every row gets the same
		// label.
		String periodName = String.format("'%s-%s'",sdf.format(datefrom), sdf.format(dateto));
		ds = ds.addField(periodName, "periodName2");
		return ds;
	}
}
