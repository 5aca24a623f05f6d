/*
 * Checks the capital day report's data rows and its print output, including printing through a
 * report view found by page id.
 */
package kd.fi.cas.report;

import static example.HostExample.*;
import static kd.fi.cas.report.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportView;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.ObjectField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.fi.cas.report.capitalreport.enums.QueryTypeEnum;
import kd.fi.cas.report.data.CapitalDayDataListPlugin;
import kd.fi.cas.report.print.CapitalDayOrgPrintPlugin;
import kd.fi.cas.report.print.CapitalDayOrgPrintPluginNew;

class CapitalDayReportTest {

    @Test
    void dayReportGivesOriginalAndReportAmounts() throws Throwable {
        // Organizations are passed once as loaded bos_org objects and once as the plain ids 1 and
        // 2, and both forms must give the same rows.
        for (Object orgs : List.of(objs("bos_org", 1, 2), Arrays.asList(1L, 2L))) {
            List<Row> rows = rows(new CapitalDayDataListPlugin().query(dayParam(orgs), null));
            Row cash = find(rows, "account", "A-Cash");
            // For A-Cash, 1000.00 yesterday plus 200.00 income minus 0.00 expense gives 1200.00.
            assertEquals(List.of(new BigDecimal("1000.00"), new BigDecimal("200.00"), new BigDecimal("0.00"), new BigDecimal("1200.00")),
                    List.of(cash.get("yest_original"), cash.get("income_original"), cash.get("expend_original"), cash.get("balan_original")));
            Row usd = find(rows, "account", "A-USD");
            assertEquals(new BigDecimal("90.00"), usd.get("balan_original"));
            assertEquals(new BigDecimal("710.00"), usd.get("yest_report"));
            // The report balance 639.00 is the original 90.00 at a rate of 7.1.
            assertEquals(new BigDecimal("639.00"), usd.get("balan_report"));
            // The last row is the grand total; its original-currency balance is null, while its
            // report balance is 2139.00.
            Row last = rows.get(rows.size() - 1);
            assertEquals("总计", last.get("orgname"));
            assertNull(last.get("balan_original"));
            assertEquals(new BigDecimal("2139.00"), last.get("balan_report"));
        }
    }

    @Test
    void companyQueryReadsOpenOrgAndBankAccountsOnly() throws Throwable {
        // No organizations are passed; rows are chosen by the company query type with opening
        // organization 1.
        ReportQueryParam param = dayParam(null);
        param.getFilter().addFilterItem("queryorgtype", QueryTypeEnum.COMPANY.getValue());
        param.getFilter().addFilterItem("openorg", Arrays.asList(1L));
        List<Row> rows = rows(new CapitalDayDataListPlugin().query(param, null));
        // Every detail row (sumlevel 0) is A-USD, and the grand total 639.00 equals that row's
        // report balance in the first test.
        assertTrue(rows.stream().filter(r -> r.getInteger("sumlevel") == 0).allMatch(r -> "A-USD".equals(r.get("account"))));
        assertEquals(new BigDecimal("639.00"), rows.get(rows.size() - 1).get("balan_report"));
    }

    @Test
    void dayPrintGivesHeadAndFormattedBody() {
        DynamicObject head = CapitalSumPrintTest.print(new CapitalDayOrgPrintPlugin(), "capitaldayhead", dayParam(objs("bos_org", 1, 2))).get(0);
        // The head fields carry their labels in the text: the date 2024/3/05, report currency CNY
        // and unit 元.
        assertEquals(List.of("日期：2024/3/05", "报告币：CNY", "统计单位：元"), List.of(head.get("period"), head.get("bdcurrency"), head.get("currorg")));
        ReportQueryParam tenThousand = dayParam(objs("bos_org", 1, 2));
        // Setting filter_currencyunit to TenThousand changes the unit label to 万元.
        tenThousand.getFilter().addFilterItem("filter_currencyunit", "TenThousand");
        assertEquals("统计单位：万元", CapitalSumPrintTest.print(new CapitalDayOrgPrintPlugin(), "capitaldayhead", tenThousand).get(0).get("currorg"));

        List<DynamicObject> body = CapitalSumPrintTest.print(new CapitalDayOrgPrintPlugin(), "capitaldaybody", dayParam(objs("bos_org", 1, 2)));
        DynamicObject usd = CapitalSumPrintTest.row(body, "account", "A-USD");
        // Body amounts are formatted with the currency sign and two decimals: $100.00 and $90.00
        // for A-USD, ¥2139.00 for the total row.
        assertEquals("$100.00", usd.get("startcurr"));
        assertEquals("$90.00", usd.get("endcurr"));
        assertEquals("¥2139.00", CapitalSumPrintTest.row(body, "org", "总计").get("endcurr"));
    }

    @Test
    void printEngineFindsTheReportViewByPageId() {
        // The print plugin reaches the query through the view registered under day-page in the
        // current session, not through a parameter passed in.
        ReportView view = new ReportView("day-page");
        view.setQueryParam(dayParam(objs("bos_org", 1, 2)));
        SessionManager.getCurrent().register("day-page", view);
        CustomDataLoadEvent head = new CustomDataLoadEvent(new CustomDataSource("capitaldayhead", "day-page"));
        new CapitalDayOrgPrintPluginNew().loadCustomData(head);
        assertEquals("统计单位：元", ((TextField) head.getCustomDataRows().get(0).get("currorg")).getValue());
        CustomDataLoadEvent body = new CustomDataLoadEvent(new CustomDataSource("capitaldaybody", "day-page"));
        new CapitalDayOrgPrintPluginNew().loadCustomData(body);
        // Here the account column holds Org A USD account, and startcurr is an ObjectField whose
        // value is $100.00.
        DataRowSet usd = body.getCustomDataRows().stream()
                .filter(r -> "Org A USD account".equals(((TextField) r.get("account")).getValue())).findFirst().orElseThrow();
        assertEquals("$100.00", ((ObjectField) usd.get("startcurr")).getValue());
    }
}
