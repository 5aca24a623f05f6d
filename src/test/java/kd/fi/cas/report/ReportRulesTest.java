/*
 * Checks three report services. TotalRowService adds type subtotals, org totals and a grand total
 * and sorts them under their groups. ExchangeRateService picks the latest rate up to a date.
 * ReportBalanceService splits journal amounts into opening, period and year figures. The balance
 * test inserts its own org, cash account and journal rows through JDBC on Store.connection before
 * querying them. Small helpers render rows as joined strings or as maps of rates.
 */
package kd.fi.cas.report;

import static example.HostExample.*;
import static kd.fi.cas.report.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.db.Store;
import kd.fi.cas.business.balancemodel.service.report.ExchangeRateService;
import kd.fi.cas.business.balancemodel.service.report.ReportBalanceService;
import kd.fi.cas.report.capitalreport.service.TotalRowService;

class ReportRulesTest {

    static DataSet details() {
        // Three detail rows at sumlevel 0: Org B Cash 5, Org A Cash 1 and Org A Bank 2, with
        // famtdecimal 2, 2 and 0.
        return Algo.create("t").createDataSet(Arrays.asList(new Object[]{"Org B", "Cash", 0, new BigDecimal("5"), 2},
                new Object[]{"Org A", "Cash", 0, new BigDecimal("1"), 2}, new Object[]{"Org A", "Bank", 0, new BigDecimal("2"), 0}),
                new RowMeta(new Field[]{new Field("forgname", DataType.StringType), new Field("ftype", DataType.StringType),
                        new Field("sumlevel", DataType.IntegerType), new Field("fbalancerpt", DataType.BigDecimalType),
                        new Field("famtdecimal", DataType.IntegerType)}));
    }

    static String rows(DataSet ds, String... fields) {
        // Joins the chosen fields of each row with spaces and the rows with "|". A null field
        // prints as "null".
        return Fixture.rows(ds).stream().map(r -> Arrays.stream(fields).map(f -> String.valueOf(r.get(f))).collect(Collectors.joining(" ")))
                .collect(Collectors.joining("|"));
    }

    @Test
    void totalRowsSumDetailsOnceAndSortUnderTheirGroup() {
        List<String> group = List.of("forgname", "ftype");
        List<String> sums = List.of("fbalancerpt", "famtdecimal");
        DataSet noSub = new TotalRowService().addTotalRowAndSort(group, sums, details(), "sumlevel", false);
        // Rows sort by org and then type (Bank before Cash). Each org closes with "<org>合计" at
        // sumlevel 2 with a null type, and "总计" at sumlevel 3 ends the set.
        assertEquals("Org A 0 Bank|Org A 0 Cash|Org A合计 2 null|Org B 0 Cash|Org B合计 2 null|总计 3 null",
                rows(noSub, "forgname", "sumlevel", "ftype"));
        DataSet withSub = new TotalRowService().addTotalRowAndSort(group, sums, details(), "sumlevel", true);
        List<Row> all = Fixture.rows(withSub);
        // With subtotals there is one sumlevel 1 row per org and type pair (A Bank, A Cash, B
        // Cash), each labelled type + "小计".
        assertEquals(3, all.stream().filter(r -> r.getInteger("sumlevel") == 1).count());
        assertEquals("Bank小计", all.get(1).get("ftype"));
        Row total = all.get(all.size() - 1);
        // Each detail is summed once, not again through subtotals or org totals: 5 + 1 + 2 = 8.
        assertEquals(0, new BigDecimal("8").compareTo(total.getBigDecimal("fbalancerpt")));
        // famtdecimal of the grand total comes out as 1.5, not the plain sum 4 of the detail
        // values.
        assertEquals(0, new BigDecimal("1.5").compareTo(total.getBigDecimal("famtdecimal")));
    }

    @Test
    void exchangeRateIsTheLatestDirectOrIndirectRateUpToTheDate() {
        DataSet currencies = Algo.create("t").createDataSet(Arrays.asList(new Object[]{1L}, new Object[]{2L}, new Object[]{4L}),
                new RowMeta(new Field[]{new Field("fcurrencyid", DataType.LongType)}));
        // With target currency 1 and table 10 on 2024-02-15, currency 2 gets 7.0, the rate in
        // force then, rather than the later 7.1.
        Map<Long, BigDecimal> onFeb = rates(new ExchangeRateService().getExchgRateDs(currencies, 1L, 10L, date("2024-02-15"), false));
        assertEquals(0, BigDecimal.ONE.compareTo(onFeb.get(1L)));
        assertEquals(0, new BigDecimal("7.0").compareTo(onFeb.get(2L)));
        assertEquals(0, new BigDecimal("0.05").compareTo(onFeb.get(4L)));
        // A null date takes the latest rate, 7.1.
        assertEquals(0, new BigDecimal("7.1").compareTo(rates(new ExchangeRateService().getExchgRateDs(currencies, 1L, 10L, null, false)).get(2L)));
        Map<Long, BigDecimal> toUsd = rates(new ExchangeRateService().getExchgRateDs(currencies, 2L, 10L, date("2023-06-01"), false));
        // Against currency 2 on 2023-06-01, currency 1 gets no rate.
        assertNull(toUsd.get(1L));
    }

    static Map<Long, BigDecimal> rates(DataSet ds) {
        Map<Long, BigDecimal> rates = new HashMap<>();
        // Maps fcurrencyid to fexchgRate. A currency without a row reads back as null.
        Fixture.rows(ds).forEach(r -> rates.put(r.getLong("fcurrencyid"), r.getBigDecimal("fexchgRate")));
        return rates;
    }

    @Test
    void balancesSplitOpeningPeriodAndYearAmounts() throws Exception {
        try (Connection conn = Store.connection(); Statement st = conn.createStatement()) {
            st.execute("INSERT INTO bos_org VALUES (9, 'Z', 'Org Z', TRUE)");
            st.execute("INSERT INTO cas_accountcash VALUES (209, 'C009', 'Org Z cash', 'Z-Cash', 9, 9, 1, FALSE)");
            // Org Z's cash journal has debits of 500 on 2023-12-20, 100 on 2024-01-05 and 40 on
            // 2024-03-10, and a credit of 30 on 2024-02-10.
            st.execute("INSERT INTO cas_cashjournal VALUES (91, 9, 209, 1, DATE '2023-12-20', 500, 0), (92, 9, 209, 1, DATE '2024-01-05', 100, 0),"
                    + " (93, 9, 209, 1, DATE '2024-02-10', 0, 30), (94, 9, 209, 1, DATE '2024-03-10', 40, 0)");
        }
        Set<Long> cash = Set.of(209L, -111111L);
        Set<Long> none = Set.of(-111111L);
        Row byDate = Fixture.rows(ReportBalanceService.getInstance().getBalances(1, 3, 2, 1, date("2024-02-01"), date("2024-02-29"),
                0, 0, cash, none, Set.of(1L), Set.of(9L))).get(0);
        // For February by date, the opening is 600 (500 + 100), the period debit is 0 and the
        // credit 30. The year opening is 500 (the 2023 entry), and year to date shows a debit of
        // 100 and a credit of 30.
        assertEquals(List.of("600", "0", "30", "500", "100", "30"), amounts(byDate));
        assertEquals(List.of("Org Z", "Z-Cash", "1", "2"), List.of(byDate.get("forgname"), byDate.get("facctshortname"), byDate.get("ftype"),
                String.valueOf(byDate.get("famtdecimal"))));
        // By period there is one row per period in range, in period order.
        List<Row> byPeriod = Fixture.rows(ReportBalanceService.getInstance().getBalances(1, 3, 1, 1, null, null, 202402, 202403,
                cash, none, Set.of(1L), Set.of(9L)));
        assertEquals(List.of("2024-02", "2024-03"), byPeriod.stream().map(r -> r.get("fperiodname")).collect(Collectors.toList()));
        // March opens at 570 (600 − 30) with a debit of 40. Year to date, debits reach 100 + 40 =
        // 140 and credits stay at 30.
        assertEquals(List.of("570", "40", "0", "500", "140", "30"), amounts(byPeriod.get(1)));
        // An empty currency set yields no rows at all.
        assertTrue(Fixture.rows(ReportBalanceService.getInstance().getBalances(1, 3, 2, 1, date("2024-02-01"), date("2024-02-29"),
                0, 0, cash, none, Set.of(), Set.of(9L))).isEmpty());
    }

    static List<String> amounts(Row r) {
        // stripTrailingZeros and toPlainString turn 600.00 into "600" and 0.00 into "0", so the
        // assertions do not depend on scale.
        return List.of("fbalance", "fdebitamount", "fcreditamount", "fyearbalance", "fyeardebitamount", "fyearcreditamount").stream()
                .map(f -> r.getBigDecimal(f).stripTrailingZeros().toPlainString()).collect(Collectors.toList());
    }
}
