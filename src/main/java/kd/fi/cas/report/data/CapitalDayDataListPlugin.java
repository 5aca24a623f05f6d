/*
 * Report list data source that logs the start of a query, then hands the query parameter and extra
 * object to a new CapitalDataDay, with the third argument fixed to false, and returns its data
 * set.
 */
package kd.fi.cas.report.data;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.cas.report.capitalreport.report.CapitalDataDay;

public class CapitalDayDataListPlugin extends AbstractReportListDataPlugin {
	
	private static final Log logger = LogFactory.getLog(CapitalDayDataListPlugin.class);

    @Override
    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
    	logger.info("CapitalDayDataListPlugin.query_begin");
        CapitalDataDay capitalDataDay = new CapitalDataDay();
        return capitalDataDay.query(param, obj, false);
       
    }
}
