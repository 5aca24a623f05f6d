/*
 * Checks CapitalSumListDataRpt.query against the sample data, using the host example's sumParam:
 * orgs 1 and 2, by date from 2024-03-05 to 2024-03-06, CNY as report currency, exchange table 10
 * and subtotals on. The tests cover detail amounts, report-currency conversion, the subtotal,
 * org-total and grand-total rows and their order, the statistic unit, and the by-period mode with
 * its check on the period range.
 */
package kd.fi.cas.report;

import static example.HostExample.*;
import static kd.fi.cas.report.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;

class CapitalSumListDataRptTest {

    @Test
    void summaryByDateGivesDetailTotalAndGrandTotalRows() throws Throwable {
        List<Row> rows = rows(new CapitalSumListDataRpt().query(sumParam("1"), null));
        // The cash account is in CNY, so its balance works out as 1000 + 200 − 50 = 1150, and the
        // converted balance equals it.
        Row cash = find(rows, "accountcash", 201L);
        assertEquals(new BigDecimal("1000.00"), cash.get("daystart"));
        assertEquals(new BigDecimal("200.00"), cash.get("daydebitamount"));
        assertEquals(new BigDecimal("50.00"), cash.get("daycreditamount"));
        assertEquals(new BigDecimal("1150.00"), cash.get("daybalance"));
        assertEquals(new BigDecimal("1150.00"), cash.get("daybalancecalc"));
        Row usd = find(rows, "accountcash", 101L);
        assertEquals(new BigDecimal("100.00"), usd.get("daystart"));
        assertEquals(new BigDecimal("90.00"), usd.get("daybalance"));
        // The USD account is converted at 7.1: 100 × 7.1 = 710 at the start and 90 × 7.1 = 639 at
        // the end.
        assertEquals(new BigDecimal("710.00"), usd.get("daystartcalc"));
        assertEquals(new BigDecimal("639.00"), usd.get("daybalancecalc"));
        // The grand total comes last, at sumlevel 3. It sums only the report-currency column, and
        // daystart, in original currency, stays null.
        Row last = rows.get(rows.size() - 1);
        assertEquals(3, last.getInteger("sumlevel"));
        assertEquals("总计", last.get("orgname"));
        assertEquals(new BigDecimal("2089.00"), last.get("daybalancecalc"));
        assertNull(last.get("daystart"));
        // Because showsubtotal is on, at least one sumlevel 1 row must exist whose capitaltype
        // ends with "小计".
        assertTrue(rows.stream().anyMatch(r -> r.getInteger("sumlevel") == 1 && r.getString("capitaltype").endsWith("小计")));
        // The org total row is named after the org plus "合计" and must sort after every detail row
        // of that org.
        int orgATotal = rows.indexOf(find(rows, "orgname", "Org A合计"));
        assertTrue(rows.indexOf(cash) < orgATotal && rows.indexOf(usd) < orgATotal);
    }

    @Test
    void statisticUnitDividesAmounts() throws Throwable {
        // A statistic unit of 1000 divides amounts and keeps two decimals: 1000.00 / 1000 gives
        // 1.00.
        Row cash = find(rows(new CapitalSumListDataRpt().query(sumParam("1000"), null)), "accountcash", 201L);
        assertEquals(new BigDecimal("1.00"), cash.get("daystart"));
    }

    @Test
    void byPeriodCarriesPeriodNameAndRejectsReversedPeriods() throws Throwable {
        ReportQueryParam param = sumParam("1");
        // Setting timetype to 1 switches to periods, so the period type and a from/to period pair
        // are needed here.
        param.getFilter().addFilterItem("timetype", 1);
        param.getFilter().addFilterItem("periodtype", obj("bd_periodtype", 1));
        param.getFilter().addFilterItem("periodfrom", obj("bd_period", 202403));
        param.getFilter().addFilterItem("periodto", obj("bd_period", 202403));
        List<Row> rows = rows(new CapitalSumListDataRpt().query(param, null));
        Row cash = find(rows, "accountcash", 201L);
        // Period mode fills periodname and the month columns in place of the day columns.
        assertEquals("2024-03", cash.get("periodname"));
        assertEquals(new BigDecimal("1000.00"), cash.get("monthstart"));
        assertEquals(new BigDecimal("1150.00"), cash.get("monthbalance"));
        assertNull(rows.get(rows.size() - 1).get("yearcredit"));

        // Adding periodto again as 202402 puts it before periodfrom 202403, and query must then
        // throw KDBizException.
        param.getFilter().addFilterItem("periodto", obj("bd_period", 202402));
        assertThrows(KDBizException.class, () -> new CapitalSumListDataRpt().query(param, null));
    }
}
