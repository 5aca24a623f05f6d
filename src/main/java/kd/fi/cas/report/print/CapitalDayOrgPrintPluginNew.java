/*
 * Supplies custom print data for the capital daily report through the print plugin's custom data
 * event. The report view that owns the print page is looked up in the current session to get its
 * query parameters, and their filter items are copied into a name-to-value map. A capitaldayhead
 * source receives one row of text fields for the date, report currency name and statistical unit.
 * A capitaldaybody source receives rows that CapitalDataDayPrint builds from the same query
 * parameters.
 */
package kd.fi.cas.report.print;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportView;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.fi.cas.report.capitalreport.print.CapitalDataDayPrint;

/**
 * description: 资金日报表打印插件
 */
public class CapitalDayOrgPrintPluginNew extends AbstractPrintPlugin {

    private static final String[] CURR_FILED = new String[]{"yest_original", "income_original", "expend_original",
            "balan_original"};
    private static final String[] REPORT_FILED = new String[]{"yest_report", "income_report", "expend_report",
            "balan_report"};
    /**
     * Resource group name passed to every localized string lookup in this class.
     */
    private static final String SYSTEM_TYPE = "fi-cas-report";

    private static Log log = LogFactory.getLog(CapitalDayOrgPrintPluginNew.class);

    @Override
    public void loadCustomData(CustomDataLoadEvent evt) {
        log.info("CapitalReportData:CapitalDayOrgPrintPluginNew.loadCustomData_begin.");
        CustomDataSource dataSource = evt.getDataSource();
        String dataSourceName = dataSource.getDsName();
        List<DataRowSet> dyns = evt.getCustomDataRows();
        // The cast requires the page to belong to a report view; both branches are driven by its
        // query parameters.
        ReportView view = (ReportView)SessionManager.getCurrent().getView(dataSource.getPageId());
        ReportQueryParam queryParam = view.getQueryParam();
        int size = queryParam.getFilter().getFilterItems().size();
        Map<String, Object> paramMap = new HashMap<>(size);

        for (FilterItemInfo filterItem : queryParam.getFilter().getFilterItems()) {
            // If a property name repeats, only its last value is kept.
            paramMap.put(filterItem.getPropName(), filterItem.getValue());
        }

        log.info("loadCustomData_dataSourceName:capitaldayhead.");
        // Data sources with any other name add no rows.
        if ("capitaldayhead".equals(dataSourceName)) {

            DataRowSet capitalsumhead = new DataRowSet();
            // 日期
            StringBuilder period = new StringBuilder();
            period.append(ResManager.loadKDString("日期：", "CapitalSumPrintPlugin_9", SYSTEM_TYPE));
            StringBuilder periodName = new StringBuilder();
            Date datefrom = (Date) paramMap.get("filter_date");
            // filter_date is required here; the pattern prints the month without padding and the
            // day as two digits.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/dd");
            periodName.append(sdf.format(datefrom));
            period.append(periodName);
            capitalsumhead.put("period", new TextField(period.toString()));

            log.info("loadCustomData_dataSourceName:bdcurrency.");
            // 报告币
            StringBuilder bdcurrency = new StringBuilder();
            bdcurrency.append(ResManager.loadKDString("报告币：", "CapitalSumPrintPlugin_1", SYSTEM_TYPE));
            // Without a chosen report currency, the label is printed with nothing after it.
            if (Objects.nonNull(paramMap.get("filter_currency"))) {
                bdcurrency.append(((DynamicObject) paramMap.get("filter_currency")).getString("name"));
            }
            capitalsumhead.put("bdcurrency", new TextField(bdcurrency.toString()));

            log.info("loadCustomData_dataSourceName:Original.");

            // 统计单位
            StringBuilder currorg = new StringBuilder();
            currorg.append(ResManager.loadKDString("统计单位：", "CapitalSumPrintPlugin_2", SYSTEM_TYPE));
            // filter_currencyunit must be present; a code other than the five handled below is
            // shown unchanged after the label.
            String statisticunit = paramMap.get("filter_currencyunit").toString();
            if (StringUtils.equals(statisticunit, "Original")) {
                statisticunit = ResManager.loadKDString("元", "CapitalSumPrintPlugin_3", SYSTEM_TYPE);
            } else if (StringUtils.equals(statisticunit, "Thousand")) {
                statisticunit = ResManager.loadKDString("千元", "CapitalSumPrintPlugin_4", SYSTEM_TYPE);
            } else if (StringUtils.equals(statisticunit, "TenThousand")) {
                statisticunit = ResManager.loadKDString("万元", "CapitalSumPrintPlugin_5", SYSTEM_TYPE);
            } else if (StringUtils.equals(statisticunit, "Million")) {
                statisticunit = ResManager.loadKDString("百万元", "CapitalSumPrintPlugin_6", SYSTEM_TYPE);
            } else if (StringUtils.equals(statisticunit, "Billion")) {
                statisticunit = ResManager.loadKDString("千万元", "CapitalSumPrintPlugin_7", SYSTEM_TYPE);
            }
            currorg.append(statisticunit);

            log.info("loadCustomData_dataSourceName:currorg.");
            capitalsumhead.put("currorg", new TextField(currorg.toString()));
            // Only one header row is produced per call.
            dyns.add(capitalsumhead);
        } else if ("capitaldaybody".equals(dataSourceName)) {
            log.info("loadCustomData_dataSourceName:capitaldaybody.");
            // Body rows come from the print query helper, called with null and false as its last
            // two arguments, the same arguments the DynamicObject-based plugin passes to
            // CapitalDataDay.query.
            dyns.addAll(new CapitalDataDayPrint().queryRowSet(queryParam, null, false));


        }
    }
}
