/*
 * Checks the helpers that turn filter values into rates or QFilters. CapitalSumSet.getCurExr is
 * tested for exchange rates, ReportFilterParamHelper and CapitalDayQingAnlsPlugin for org and date
 * filters, CapitalSumListDataRpt for account filters, and ReportHelper.tableHeadFilter2QFilters
 * for converting table-head filter items. Filters are checked by running them through
 * QueryServiceHelper against the sample store, or by applying them to an in-memory DataSet with
 * DataSet.filter.
 */
package kd.fi.cas.report;

import static example.HostExample.*;
import static kd.fi.cas.report.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.Tuple;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.report.helper.ReportFilterParamHelper;
import kd.fi.cas.report.helper.ReportHelper;
import kd.fi.cas.report.qing.CapitalDayQingAnlsPlugin;

class FilterHelpersTest {

    static List<Object> ids(String entity, QFilter... filters) {
        // Returns the ids of the entity's rows matching all filters, in query order. The callers
        // compare whole lists, so that order matters.
        return QueryServiceHelper.query(entity, "id", filters).stream().map(r -> r.get("id")).collect(Collectors.toList());
    }

    @Test
    void ratesOfATableGiveTheLatestRateOfEachCurrency() {
        Map<Object, BigDecimal> rates = new HashMap<>();
        for (Row row : CapitalSumSet.getCurExr(10L, 1L)) {
            // Map.put returns null only the first time a key is added, so this asserts that each
            // currency appears once. Every row also targets currency 1.
            assertNull(rates.put(row.get("orgcurid"), row.getBigDecimal("exrate")), "one rate a currency");
            assertEquals(1L, row.get("curid"));
        }
        // compareTo is used because BigDecimal.equals also compares scale, so 7.10 would not equal
        // 7.1. Currency 1 against itself gives a rate of 1.
        assertEquals(0, new BigDecimal("7.1").compareTo(rates.get(2L)));
        assertEquals(0, new BigDecimal("7.8").compareTo(rates.get(3L)));
        assertEquals(0, new BigDecimal("0.05").compareTo(rates.get(4L)));
        assertEquals(0, BigDecimal.ONE.compareTo(rates.get(1L)));
    }

    @Test
    void filterHelpersSelectTheChosenOrgsAndDates() {
        Map<String, Object> map = new HashMap<>();
        // With no filter_company in the map, initOrgFilter returns null.
        assertNull(ReportFilterParamHelper.initOrgFilter(map));
        map.put("filter_date", date("2024-03-05"));
        // filter_company is accepted either as a collection of org objects or as a plain list of
        // ids, and both select journals 1 and 2 on 2024-03-05.
        for (Object orgs : List.of(objs("bos_org", 1), Arrays.asList(1L))) {
            map.put("filter_company", orgs);
            assertEquals(List.of(1L, 2L), ids("cas_cashjournal", ReportFilterParamHelper.initCasReportFilter(map)));
        }
        map.put("filter_company", Arrays.asList(2L));
        assertEquals(List.of(102L), ids("bd_accountbanks", CapitalDayQingAnlsPlugin.initOrgFilter(map)));
        // Orgs 1 and 2 with currency 1 restrict the account filter, with a null second argument,
        // to bank account 102.
        CapitalSumParam cny = CapitalSumListDataRpt.getCapitalSumParam(param("org", objs("bos_org", 1, 2), "currency", objs("bd_currency", 1)));
        assertEquals(List.of(102L), ids("bd_accountbanks", CapitalSumListDataRpt.qFilterAccs(cny, null).toArray(new QFilter[0])));
    }

    @Test
    void tableHeadFiltersOfEachComparatorSelectTheRightRows() {
        // The third row is null in both checkitem and level, which exercises isnull and notisnull.
        DataSet ds = Algo.create("t").createDataSet(Arrays.asList(new Object[]{"Balance check", 1, 10L}, new Object[]{"Bills check", 2, 20L},
                new Object[]{null, null, 30L}), new RowMeta(new Field[]{new Field("checkitem", DataType.StringType),
                new Field("level", DataType.IntegerType), new Field("amount", DataType.LongType)}));
        // Maps each head field key to its DataSet column and value type, which the converter uses
        // to type the value.
        Map<String, Tuple<String, Class<?>>> map = new HashMap<>();
        map.put("checkitem", Tuple.create("checkitem", String.class));
        map.put("level", Tuple.create("level", Integer.class));
        map.put("amount", Tuple.create("amount", Long.class));
        // Each case lists field, value, comparator and expected row count. LIKE matches any case
        // and any substring: "check" hits both names and "s check" only "Bills check". "in" takes
        // one value or a list. "=" on level and ">=" on amount parse the string by the mapped
        // type, so "20" keeps 20 and 30. A field missing from the map adds no filter, so all three
        // rows stay.
        Object[][] cases = {{"checkitem", "check", "LIKE", 2}, {"checkitem", "Bal", "lIKE", 1}, {"checkitem", "s check", "like", 1},
                {"checkitem", "Bills check", "in", 1}, {"checkitem", Arrays.asList("Balance check", "Bills check"), "in", 2},
                {"checkitem", null, "isnull", 1}, {"checkitem", null, "notisnull", 2}, {"level", "2", "=", 1}, {"amount", "20", ">=", 2},
                {"other", "x", "=", 3}};
        for (Object[] c : cases) {
            // Each case filters a fresh copy, so the cases do not affect one another.
            DataSet rows = ds.copy();
            for (QFilter f : ReportHelper.tableHeadFilter2QFilters(List.of(new FilterItemInfo((String) c[0], c[1], (String) c[2])), map)) {
                rows = rows.filter(f.toString());
            }
            assertEquals(c[3], rows(rows).size(), Arrays.toString(c));
        }
        map.put("when", Tuple.create("when", java.util.Date.class));
        // A Date-typed column with "=" makes the converter throw KDBizException.
        assertThrows(KDBizException.class, () -> ReportHelper.tableHeadFilter2QFilters(List.of(new FilterItemInfo("when", null, "=")), map));
    }
}
