// The example playing the host: fills the store, calls each job's plug-in once as the platform would, prints what comes back.
package example;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportView;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.ObjectField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.print.dataprovider.ReportDataProvider;
import kd.bos.util.JSONUtils;
import kd.fi.cas.cache.CacheHelper;
import kd.fi.cas.cache.CacheModule;
import kd.fi.cas.cache.DistributeCache;
import kd.fi.cas.consts.closeperiod.ClosePeriodResultInfo;
import kd.fi.cas.report.CapitalSumListDataRpt;
import kd.fi.cas.report.CapitalSumOrgPrintPlugin;
import kd.fi.cas.report.CapitalSumPrintPlugin;
import kd.fi.cas.report.CapitalSumSet;
import kd.fi.cas.report.capitalreport.print.CapitalDataSumPrint;
import kd.fi.cas.report.data.CapitalDayDataListPlugin;
import kd.fi.cas.report.data.CasClosePeriodQueryRpt;
import kd.fi.cas.report.helper.ReportFilterParamHelper;
import kd.fi.cas.report.helper.ReportHelper;
import kd.fi.cas.report.print.CapitalDayOrgPrintPlugin;
import kd.fi.cas.report.print.CapitalDayOrgPrintPluginNew;
import kd.fi.cas.report.qing.AbstractCasQingAnlsListPlugin;
import kd.fi.cas.report.qing.CapitalDayQingAnlsListPlugin;
import kd.fi.cas.report.qing.CapitalDayQingAnlsPlugin;

public final class HostExample {
    private static final String[] SUM_COLS = {"sumlevel", "orgname", "capitaltype", "acctname", "currencyname",
        "daystart", "daydebitamount", "daycreditamount", "daybalance", "daybalancecalc"};
    private static final String[] DAY_COLS = {"sumlevel", "orgname", "capitaltype", "acctname", "currencyname",
        "yest_original", "income_original", "expend_original", "balan_original", "balan_report"};

    static {
        SampleData.load();
    }

    public static void main(String[] args) throws Throwable {
        RequestContext context = new RequestContext();
        context.setOrgId(1L);
        context.setUserId(1L);
        RequestContext.set(context);

        heading(1, "Capital summary report (CapitalSumListDataRpt.query), by date 2024-03-05..06");
        print(new CapitalSumListDataRpt().query(sumParam("1"), null), SUM_COLS);
        heading(2, "Capital summary print (CapitalSumPrintPlugin)");
        printEntities(new CapitalSumPrintPlugin(), sumParam("1"), "capitalsumhead", "capitalsumbody");
        heading(3, "Capital summary print by org (CapitalSumOrgPrintPlugin)");
        printEntities(new CapitalSumOrgPrintPlugin(), sumParam("1"), "capitalsumhead", "capitalsumbody");
        heading(4, "Capital summary rows for the print engine (CapitalDataSumPrint.queryRowSet, showCalc)");
        printRowSets(new CapitalDataSumPrint().queryRowSet(sumParam("1"), null, true));
        heading(5, "Capital day report (CapitalDayDataListPlugin.query), 2024-03-05");
        print(new CapitalDayDataListPlugin().query(dayParam(objs("bos_org", 1, 2)), null), DAY_COLS);
        heading(6, "Capital day print (CapitalDayOrgPrintPlugin)");
        printEntities(new CapitalDayOrgPrintPlugin(), dayParam(objs("bos_org", 1, 2)), "capitaldayhead", "capitaldaybody");

        heading(7, "Capital day print, print engine (CapitalDayOrgPrintPluginNew.loadCustomData)");
        ReportView printed = new ReportView("page-day-print");
        printed.setQueryParam(dayParam(objs("bos_org", 1, 2)));
        SessionManager.getCurrent().register(printed.getPageId(), printed);
        for (String ds : new String[] {"capitaldayhead", "capitaldaybody"}) {
            CustomDataLoadEvent evt = new CustomDataLoadEvent(new CustomDataSource(ds, printed.getPageId()));
            new CapitalDayOrgPrintPluginNew().loadCustomData(evt);
            System.out.println("[" + ds + "]");
            printRowSets(evt.getCustomDataRows());
        }

        heading(9, "Capital day analysis filter form (CapitalDayQingAnlsListPlugin)");
        ReportView form = new ReportView("page-day-qing", "cas_capitaldayqinganls", null, new CapitalDayQingAnlsListPlugin());
        form.open();
        IDataModel model = form.getModel();
        List<Object> companies = ((DynamicObjectCollection) model.getValue("filter_company")).stream()
                .map(r -> r.get("fbasedataid_id")).collect(Collectors.toList());
        System.out.println("defaults: filter_company=" + companies + " exratetable=" + id(model.getValue("exratetable"))
                + " filter_currency=" + id(model.getValue("filter_currency")));
        model.setValue("filter_date", date("2024-03-05"));
        model.setValue("exchangedate", date("2024-03-05"));
        model.setValue("filter_currencyunit", "Original");
        System.out.println("query verified: " + form.query() + ", tips: " + form.getTips());
        String json = (String) form.getQueryParam().getCustomParam().get(AbstractCasQingAnlsListPlugin.QING_FILTER);
        System.out.println("handed on: " + json);

        heading(8, "Capital day analysis data (CapitalDayQingAnlsPlugin)");
        CapitalDayQingAnlsPlugin analysis = new CapitalDayQingAnlsPlugin();
        System.out.println("columns: " + analysis.getColumns().stream().map(c -> c[0] + ":" + c[2]).collect(Collectors.joining(", ")));
        for (Object[] row : analysis.getRows(json)) {
            System.out.println(Arrays.stream(row).map(HostExample::text).collect(Collectors.joining(" | ")));
        }

        heading(10, "Period-close results (CasClosePeriodQueryRpt.query)");
        String page = "page-close";
        DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.periodClose);
        cache.put(page + "closeresult", JSONUtils.toString(List.of(
                SerializationUtils.serializeToBase64(new ClosePeriodResultInfo(1L, true, "r1")),
                SerializationUtils.serializeToBase64(new ClosePeriodResultInfo(2L, false, "r1")))));
        cache.put("CLOSE_PERIOD.r1_2_", JSONUtils.toString(Map.of("entryentity", List.of(
                Map.of("checkitem", "Unaudited bills", "checkstate", "0", "message", "2 bills", "menuid", "/bills",
                        "formquery", "", "formnumber", "cas_paybill"),
                Map.of("checkitem", "Balance check", "checkstate", "1", "message", "", "menuid", "/balance",
                        "formquery", "", "formnumber", "cas_balance")))));
        ReportQueryParam close = param("periodcloseorg", objs("bos_org", 1, 2));
        close.getCustomParam().put("pageid", page);
        print(new CasClosePeriodQueryRpt().query(close, null),
                "rowid", "pid", "isgroupnode", "org", "curperiod", "status", "checkitem", "dealfail", "message", "formnumber");

        heading(11, "Exchange rates of table 10 to CNY (CapitalSumSet.getCurExr)");
        print(CapitalSumSet.getCurExr(10L, 1L));

        heading(12, "Filter helpers");
        Map<String, Object> map = new HashMap<>();
        map.put("filter_company", List.of(1L, 2L));
        map.put("filter_date", date("2024-03-05"));
        System.out.println("initCasReportFilter: " + Arrays.toString(ReportFilterParamHelper.initCasReportFilter(map)));
        System.out.println("tableHeadFilter2QFilters: " + ReportHelper.tableHeadFilter2QFilters(
                List.of(new FilterItemInfo("status", "b", "in")), Map.of("status", Tuple.create("status", String.class))));
        System.out.println("CapitalDayQingAnlsPlugin.initOrgFilter: " + CapitalDayQingAnlsPlugin.initOrgFilter(map));
    }

    /** The summary report by date, 2024-03-05 to 2024-03-06, both orgs, CNY report currency. */
    public static ReportQueryParam sumParam(String unit) {
        return param("org", objs("bos_org", 1, 2), "timetype", 2, "datefrom", date("2024-03-05"), "dateto", date("2024-03-06"),
                "category", "3", "seldimension", 1, "statisticunit", unit, "exratetable", obj("bd_exratetable", 10),
                "calccurrency", obj("bd_currency", 1), "exchangedate", date("2024-03-06"), "showsubtotal", true);
    }

    /** The day report of 2024-03-05, CNY report currency. */
    public static ReportQueryParam dayParam(Object orgs) {
        return param("filter_company", orgs, "category", 3, "filter_date", date("2024-03-05"),
                "seldimension", 1, "filter_currencyunit", "Original", "exratetable", obj("bd_exratetable", 10),
                "filter_currency", obj("bd_currency", 1), "exchangedate", date("2024-03-05"), "showsubtotal", true);
    }

    private static void heading(int job, String title) {
        System.out.println();
        System.out.println("== " + job + ". " + title);
    }

    private static void printEntities(AbstractPrintServicePlugin plugin, ReportQueryParam param, String... sources) {
        for (String source : sources) {
            CustomPrintDataEntitiesArgs args = new CustomPrintDataEntitiesArgs(source, new ReportDataProvider(param));
            plugin.customPrintDataEntities(args);
            System.out.println("[" + source + "]");
            // a by-date period carries line breaks for the printed page; one line per row here
            args.getDataEntities().forEach(e -> System.out.println(String.valueOf(e.getValues()).replace("\n", " ")));
        }
    }

    private static void printRowSets(List<DataRowSet> rows) {
        for (DataRowSet row : rows) {
            System.out.println(row.entrySet().stream().map(e -> e.getKey() + "=" + text(e.getValue() instanceof TextField
                    ? ((TextField) e.getValue()).getValue() : e.getValue() instanceof ObjectField
                    ? ((ObjectField) e.getValue()).getValue() : e.getValue())).collect(Collectors.joining(", ")));
        }
    }

    private static void print(DataSet ds, String... cols) {
        String[] names = cols.length > 0 ? cols : ds.getRowMeta().getFieldNames();
        System.out.println(String.join(" | ", names));
        for (Row r : ds) {
            System.out.println(Arrays.stream(names).map(n -> text(r.get(n))).collect(Collectors.joining(" | ")));
        }
        ds.close();
    }

    private static Object id(Object value) {
        return value == null ? null : ((DynamicObject) value).getPkValue();
    }

    private static String text(Object v) {
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString()
                : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) v) : String.valueOf(v);
    }

    public static DynamicObject obj(String entity, long id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObjectCollection objs(String entity, long... ids) {
        DynamicObjectCollection coll = new DynamicObjectCollection();
        for (long id : ids) {
            coll.add(obj(entity, id));
        }
        return coll;
    }

    public static Date date(String ymd) {
        return Date.from(java.time.LocalDate.parse(ymd).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }

    public static ReportQueryParam param(Object... items) {
        ReportQueryParam param = new ReportQueryParam();
        for (int i = 0; i < items.length; i += 2) {
            param.getFilter().addFilterItem((String) items[i], items[i + 1]);
        }
        return param;
    }
}
