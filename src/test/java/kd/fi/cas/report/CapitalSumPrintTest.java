/*
 * Checks the capital summary print plug-ins and the print-engine row source, driving each one as a
 * print service would. The query param is wrapped in a ReportDataProvider and passed with a
 * data-source name in CustomPrintDataEntitiesArgs, and the entities the plug-in leaves on the args
 * are read back. The head source gives the labelled period, currency and unit lines. The body
 * source gives amounts formatted with currency symbols, and any other source name gives nothing.
 * CapitalDataSumPrint.queryRowSet is checked separately for its TextField and ObjectField cells
 * and for its flag that adds the report-currency columns.
 */
package kd.fi.cas.report;

import static example.HostExample.*;
import static kd.fi.cas.report.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.ObjectField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.servicehelper.print.dataprovider.ReportDataProvider;
import kd.fi.cas.report.capitalreport.print.CapitalDataSumPrint;

class CapitalSumPrintTest {

    /**
     * Runs one plug-in call for one data source and returns the entities the plug-in placed on the
     * args.
     */
    static List<DynamicObject> print(AbstractPrintServicePlugin plugin, String source, ReportQueryParam param) {
        CustomPrintDataEntitiesArgs args = new CustomPrintDataEntitiesArgs(source, new ReportDataProvider(param));
        plugin.customPrintDataEntities(args);
        return args.getDataEntities();
    }

    static DynamicObject row(List<DynamicObject> rows, String field, String value) {
        // Takes the first entity whose field equals the value, and fails the test through
        // orElseThrow when none matches. Comparing value.equals(...) tolerates entities whose
        // field is null.
        return rows.stream().filter(r -> value.equals(r.get(field))).findFirst().orElseThrow();
    }

    @Test
    void summaryPrintGivesHeadAndSignedBody() {
        DynamicObject head = print(new CapitalSumPrintPlugin(), "capitalsumhead", sumParam("1")).get(0);
        // A by-date head period spans three lines, with "-" between the two dates.
        assertEquals("日期：2024/3/05\n-\n2024/3/06", head.get("period"));
        assertEquals("报告币：CNY", head.get("bdcurrency"));
        assertEquals("统计单位：元", head.get("currorg"));
        // The unit label follows statisticunit: "1" gives 元 and "1000" gives 千元.
        assertEquals("统计单位：千元", print(new CapitalSumPrintPlugin(), "capitalsumhead", sumParam("1000")).get(0).get("currorg"));

        List<DynamicObject> body = print(new CapitalSumPrintPlugin(), "capitalsumbody", sumParam("1"));
        DynamicObject usd = row(body, "account", "A-USD");
        // Original amounts carry $ and report-currency amounts carry ¥. Paid out is 100 − 90 = 10,
        // and the converted values are 710 and 639 at the rate of 7.1.
        assertEquals(List.of("$100.00", "¥710.00", "$10.00", "$90.00", "¥639.00"),
                List.of(usd.get("startcurr"), usd.get("startbdcurr"), usd.get("paycurr"), usd.get("endcurr"), usd.get("endbdcurr")));
        DynamicObject total = row(body, "org", "总计");
        // The grand total shows a bare "0" in the original-currency column and the converted sum
        // only in endbdcurr.
        assertEquals("0", total.get("endcurr"));
        assertEquals("¥2089.00", total.get("endbdcurr"));
        // A data-source name the plug-in does not know yields an empty list rather than an error.
        assertTrue(print(new CapitalSumPrintPlugin(), "other", sumParam("1")).isEmpty());
    }

    @Test
    void summaryPrintByPeriodShowsPeriodNames() {
        ReportQueryParam param = sumParam("1");
        param.getFilter().addFilterItem("timetype", 1);
        param.getFilter().addFilterItem("periodtype", obj("bd_periodtype", 1));
        param.getFilter().addFilterItem("periodfrom", obj("bd_period", 202403));
        param.getFilter().addFilterItem("periodto", obj("bd_period", 202403));
        // A by-period head reads "期间：" followed by the from and to period names joined with "-".
        assertEquals("期间：2024-03-2024-03", print(new CapitalSumPrintPlugin(), "capitalsumhead", param).get(0).get("period"));
        DynamicObject cash = row(print(new CapitalSumPrintPlugin(), "capitalsumbody", param), "account", "A-Cash");
        // In period mode each body row carries its period name, and the CNY cash account shows its
        // 1150 balance with ¥.
        assertEquals("2024-03", cash.get("period"));
        assertEquals("¥1150.00", cash.get("endcurr"));
    }

    @Test
    void orgPrintShowsTotalsInReportCurrency() {
        List<DynamicObject> body = print(new CapitalSumOrgPrintPlugin(), "capitalsumbody", sumParam("1"));
        DynamicObject usd = row(body, "account", "A-USD");
        assertEquals("$100.00", usd.get("startcurr"));
        assertEquals("$90.00", usd.get("endcurr"));
        // In the org print the grand total's report-currency sum appears in endcurr itself.
        assertEquals("¥2089.00", row(body, "org", "总计").get("endcurr"));
    }

    @Test
    void printEngineRowsCarryCalcColumnsOnlyWhenAsked() {
        // The third argument true asks for the converted (calc) columns. Cells arrive as TextField
        // or ObjectField and must be unwrapped to compare.
        List<DataRowSet> rows = new CapitalDataSumPrint().queryRowSet(sumParam("1"), null, true);
        DataRowSet usd = rows.stream().filter(r -> "Org A USD account".equals(((TextField) r.get("account")).getValue())).findFirst().orElseThrow();
        // Unlike the head, the print-engine period is a single line, "from-to".
        assertEquals("2024/3/05-2024/3/06", ((TextField) usd.get("period")).getValue());
        assertEquals("$100.00", ((ObjectField) usd.get("startcurr")).getValue());
        assertEquals("¥710.00", ((ObjectField) usd.get("startbdcurr")).getValue());
        Map<String, Object> plain = new CapitalDataSumPrint().queryRowSet(sumParam("1"), null, false).get(0);
        // Without the flag, the row map has no startbdcurr key at all.
        assertFalse(plain.containsKey("startbdcurr"));
    }
}
