/*
 * Exercises the capital day light analysis flow: the filter form's defaults, F7 filters and query
 * checks, then the JSON it hands on and the columns and rows the analysis plugin builds from that
 * JSON. Both tests open the form on sample data under a fresh request context.
 */
package kd.fi.cas.report;

import static example.HostExample.*;
import static kd.fi.cas.report.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import example.SampleData;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.report.qing.AbstractCasQingAnlsListPlugin;
import kd.fi.cas.report.qing.CapitalDayQingAnlsListPlugin;
import kd.fi.cas.report.qing.CapitalDayQingAnlsPlugin;

class CapitalDayQingTest {

    /**
     * The request context is set before open so that the list plugin's defaults see the current
     * organization and user 1.
     */
    static ReportView openForm(long currentOrg) {
        SampleData.load();
        RequestContext context = new RequestContext();
        context.setOrgId(currentOrg);
        context.setUserId(1L);
        RequestContext.set(context);
        ReportView view = new ReportView("qing-page", "cas_capitaldayqinganls", null, new CapitalDayQingAnlsListPlugin());
        view.open();
        return view;
    }

    static List<Object> ids(ReportView view, String field) {
        return ((DynamicObjectCollection) view.getModel().getValue(field)).stream().map(r -> r.get("fbasedataid_id")).collect(Collectors.toList());
    }

    /**
     * Simulates opening the F7: it uses the QFilters the plugin set on the list, falls back to the
     * list filter's own conditions when none were set, and returns the ids that query would show.
     */
    static List<Object> f7(ReportView view, String field, String entity) {
        ListShowParameter lsp = ((BasedataEdit) view.getControl(field)).fireBeforeF7Select();
        List<QFilter> filters = lsp.getListFilterParameter().getQFilters();
        QFilter[] qf = filters.isEmpty() ? lsp.getListFilterParameter().getFilter().toArray() : filters.toArray(new QFilter[0]);
        return QueryServiceHelper.query(entity, "id", qf).stream().map(r -> r.get("id")).collect(Collectors.toList());
    }

    /**
     * Clears the thread's request context so the next test does not inherit this test's
     * organization or user.
     */
    @AfterEach
    void resetContext() {
        RequestContext.set(new RequestContext());
    }

    @Test
    void filterFormDefaultsFiltersAndVerifiesTheQuery() {
        // Opened from organization 1, the form defaults to company [1], exchange rate table 10 and
        // currency CNY; opened from organization 3, the company still defaults to [1].
        ReportView view = openForm(1L);
        assertEquals(List.of(1L), ids(view, "filter_company"));
        assertEquals(10L, ((DynamicObject) view.getModel().getValue("exratetable")).getPkValue());
        assertEquals("CNY", ((DynamicObject) view.getModel().getValue("filter_currency")).getString("name"));
        assertEquals(List.of(1L), ids(openForm(3L), "filter_company"));

        assertEquals(List.of(1L), f7(view, "filter_company", "bos_org"));
        assertEquals(List.of(101L), f7(view, "filter_bankaccountnumber", "bd_accountbanks"));
        view.getModel().setValue("filter_bankaccountnumber", new Object[]{101L});
        // Switching the company to 2 clears the bank account 101 chosen before.
        view.getModel().setValue("filter_company", new Object[]{2L});
        assertTrue(ids(view, "filter_bankaccountnumber").isEmpty());
        view.getModel().setValue("filter_company", null);
        assertEquals(List.of(), f7(view, "filter_accountcash", "cas_accountcash"));

        view.getModel().setValue("filter_company", new Object[]{1L});
        // Without a date the query is refused with one tip; a date with no accounting period adds
        // a second tip, read at index 1 because tips accumulate.
        assertFalse(view.query());
        assertEquals(List.of("请填写日期条件。"), view.getTips());
        view.getModel().setValue("filter_date", date("2025-01-01"));
        assertFalse(view.query());
        assertEquals("该日期对应的会计期间不存在。", view.getTips().get(1));
    }

    @Test
    void analysisGivesColumnsAndRowsOfTheHandedOnFilter() {
        ReportView view = openForm(1L);
        view.getModel().setValue("filter_date", date("2024-03-05"));
        view.getModel().setValue("exchangedate", date("2024-03-05"));
        view.getModel().setValue("filter_currencyunit", "Original");
        assertTrue(view.query());
        String json = (String) view.getQueryParam().getCustomParam().get(AbstractCasQingAnlsListPlugin.QING_FILTER);

        CapitalDayQingAnlsPlugin plugin = new CapitalDayQingAnlsPlugin();
        List<Object[]> columns = plugin.getColumns();
        assertEquals(16, columns.size());
        List<Object[]> rows = plugin.getRows(json);
        Object[] cash = rows.stream().filter(r -> "A-Cash".equals(r[3])).findFirst().orElseThrow();
        // For A-Cash, 1000.00 plus 200.00 gives 1200.00, the same figures the day report test
        // expects as yesterday, income and balance.
        assertEquals(List.of(new BigDecimal("1000.00"), new BigDecimal("200.00"), new BigDecimal("1200.00")), List.of(cash[8], cash[10], cash[14]));
        Object[] usd = rows.stream().filter(r -> "A-USD".equals(r[3])).findFirst().orElseThrow();
        assertEquals(new BigDecimal("710.00"), usd[9]);
        // The last two rows are organization A's subtotal followed by the grand total.
        assertEquals("Org A合计", rows.get(rows.size() - 2)[0]);
        assertEquals("总计", rows.get(rows.size() - 1)[0]);
    }
}
