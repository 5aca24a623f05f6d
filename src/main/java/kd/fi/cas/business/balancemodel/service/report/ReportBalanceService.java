/*
 * Reads cash and bank journal lines and folds them into one row per organization, account and
 * currency for each statistics range. getBalances builds the ranges, runs one journal query per
 * journal type up to the latest range end, and loads names for organizations, currencies and
 * accounts in bulk. It then calls addRows for every range, cash before bank. The row arrays built
 * in addRows must stay in the order of FIELDS.
 */
package kd.fi.cas.business.balancemodel.service.report;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.enums.TimeTypeEnum;
import kd.fi.cas.helper.PeriodHelper;

/**
 * 报表余额服务：由现金、银行日记账汇总余额和发生额
 */
public class ReportBalanceService {

    private static final ReportBalanceService INSTANCE = new ReportBalanceService();
    private static final String ALGO_KEY = "ReportBalanceService";
    /**
     * Values written to ftype to tell cash rows from bank rows; addRows also uses them to decide
     * whether the bank-only columns are filled.
     */
    private static final String CASH = "1";
    private static final String BANK = "2";

    /**
     * Column layout of the result; addRows builds each row as an array in exactly this order, so
     * adding or moving a field means changing both.
     */
    private static final Field[] FIELDS = new Field[]{
            new Field("forgid", DataType.LongType), new Field("forgname", DataType.StringType),
            new Field("facctid", DataType.LongType), new Field("facctname", DataType.StringType),
            new Field("facctshortname", DataType.StringType), new Field("facctnumber", DataType.StringType),
            new Field("facctpurpose", DataType.StringType), new Field("facctstyle", DataType.StringType),
            new Field("faccttype", DataType.StringType), new Field("fbankname", DataType.StringType),
            new Field("frptbanktype", DataType.StringType), new Field("fcurrencyid", DataType.LongType),
            new Field("fcurrencyname", DataType.StringType), new Field("fsign", DataType.StringType),
            new Field("famtdecimal", DataType.IntegerType), new Field("ftype", DataType.StringType),
            new Field("fperiod", DataType.LongType), new Field("fperiodname", DataType.StringType),
            new Field("sumlevel", DataType.IntegerType),
            new Field("fbalance", DataType.BigDecimalType), new Field("fdebitamount", DataType.BigDecimalType),
            new Field("fcreditamount", DataType.BigDecimalType), new Field("fyearbalance", DataType.BigDecimalType),
            new Field("fyeardebitamount", DataType.BigDecimalType), new Field("fyearcreditamount", DataType.BigDecimalType)};

    /** 统计区间：按日期为一段，按期间为每个期间一段 */
    private record Range(LocalDate begin, LocalDate end, Long period, String periodName) {
    }

    public static ReportBalanceService getInstance() {
        return INSTANCE;
    }

    /**
     * 每个（组织、账户、币别）一行，按期间时每个期间各一行（截止区间末有日记账的才出行）。
     * fbalance 为区间开始前的余额，fdebitamount/fcreditamount 为区间内的借贷发生额；
     * fyearbalance 为区间开始所在年 1 月 1 日前的余额，fyeardebitamount/fyearcreditamount 为该日至区间末的发生额。
     * 日记账只是唯一来源，datasource、category、querytype 不再另作选择；账户范围、币别、组织为空时不取数。
     */
    public DataSet getBalances(int datasource, int category, int timeType, int querytype, Date dateFrom, Date dateTo,
                               long periodFrom, long periodTo, Set<Long> cashAcctScope, Set<Long> bankAcctScope,
                               Set<Long> currencys, Set<Long> orgs) {
        List<Range> ranges;
        // Period mode gives one range per period; any other timeType is read as a single date
        // range.
        if (TimeTypeEnum.BYPERIOD.getValue() == timeType) {
            ranges = getPeriodRanges(periodFrom, periodTo);
        } else {
            // Both dates are cut to their day in the JVM time zone and must not be null; period id
            // and name stay null, so fperiod and fperiodname are null in date mode.
            ranges = List.of(new Range(PeriodHelper.toDay(dateFrom), PeriodHelper.toDay(dateTo), null, null));
        }
        List<Object[]> rows = new ArrayList<>();
        // No range, for example when a period id is not found, skips every query and returns an
        // empty DataSet that still has the FIELDS columns.
        if (!ranges.isEmpty()) {
            // Journals are fetched once, up to the latest range end, and each range then filters
            // out the later lines itself.
            LocalDate lastEnd = ranges.stream().map(Range::end).max(LocalDate::compareTo).get();
            Map<List<Long>, List<DynamicObject>> cashJournals = queryJournals("cas_cashjournal", "accountcash",
                    cashAcctScope, currencys, orgs, lastEnd);
            Map<List<Long>, List<DynamicObject>> bankJournals = queryJournals("cas_bankjournal", "accountbank",
                    bankAcctScope, currencys, orgs, lastEnd);
            // Lookups are loaded in bulk; a missing organization, currency or account leaves its
            // name columns null rather than failing.
            Map<Long, DynamicObject> orgMap = queryById("bos_org", "id, name", orgs);
            Map<Long, DynamicObject> currencyMap = queryById("bd_currency", "id, name, sign, amtprecision", currencys);
            Map<Long, DynamicObject> cashAccts = queryById("cas_accountcash", "id, name, shortname, number",
                    acctIds(cashJournals));
            Map<Long, DynamicObject> bankAccts = queryById("bd_accountbanks",
                    "id, name, shortname, number, acctpurpose, acctstyle, accttype, bank.name, bank.bank_cate.name",
                    acctIds(bankJournals));
            // Rows come out range by range, and within a range cash groups come before bank
            // groups, each group in journal query order.
            for (Range range : ranges) {
                addRows(rows, range, CASH, cashJournals, orgMap, currencyMap, cashAccts);
                addRows(rows, range, BANK, bankJournals, orgMap, currencyMap, bankAccts);
            }
        }
        return Algo.create(ALGO_KEY).createDataSet(rows, new RowMeta(FIELDS));
    }

    /** 开始期间类型下、开始日期从开始期间到结束期间的各期间 */
    private List<Range> getPeriodRanges(long periodFrom, long periodTo) {
        // Only the start period's type is read; the end period supplies just its begin date.
        DynamicObject from = QueryServiceHelper.queryOne("bd_period", "id, periodtype, begindate",
                new QFilter[]{new QFilter("id", "=", periodFrom)});
        DynamicObject to = QueryServiceHelper.queryOne("bd_period", "id, begindate",
                new QFilter[]{new QFilter("id", "=", periodTo)});
        List<Range> ranges = new ArrayList<>();
        if (from == null || to == null) {
            return ranges;
        }
        // Periods of the start period's type whose begin date lies between the two begin dates,
        // both inclusive; an end period earlier than the start gives no periods, and the ranges
        // are sorted oldest first.
        QFilter[] filters = new QFilter[]{new QFilter("periodtype", "=", from.getLong("periodtype")),
                new QFilter("begindate", ">=", toSqlDate(PeriodHelper.toDay(from.getDate("begindate")))),
                new QFilter("begindate", "<=", toSqlDate(PeriodHelper.toDay(to.getDate("begindate"))))};
        for (DynamicObject p : QueryServiceHelper.query(ALGO_KEY, "bd_period", "id, name, begindate, enddate", filters, "begindate")) {
            ranges.add(new Range(PeriodHelper.toDay(p.getDate("begindate")), PeriodHelper.toDay(p.getDate("enddate")), p.getLong("id"), p.getString("name")));
        }
        return ranges;
    }

    /** 截止 lastEnd 的日记账，按（组织、账户、币别）分组 */
    private Map<List<Long>, List<DynamicObject>> queryJournals(String entity, String acctField, Set<Long> acctScope,
                                                               Set<Long> currencys, Set<Long> orgs, LocalDate lastEnd) {
        // Lines after lastEnd are never loaded; all earlier lines are, since the opening and year
        // balances need the whole history.
        QFilter[] filters = new QFilter[]{new QFilter(acctField, "in", acctScope), new QFilter("currency", "in", currencys),
                new QFilter("org", "in", orgs), new QFilter("bookdate", "<=", toSqlDate(lastEnd))};
        Map<List<Long>, List<DynamicObject>> journals = new LinkedHashMap<>();
        // The account column is aliased acct so both journal types are read the same way; sorting
        // by organization, account and currency fixes the group order kept by the LinkedHashMap.
        for (DynamicObject j : QueryServiceHelper.query(ALGO_KEY, entity,
                "org, " + acctField + " as acct, currency, bookdate, debitamount, creditamount", filters,
                "org, " + acctField + ", currency")) {
            // Arrays.asList gives a key compared by content, so lines with the same three ids land
            // in one list.
            List<Long> key = Arrays.asList(j.getLong("org"), j.getLong("acct"), j.getLong("currency"));
            journals.computeIfAbsent(key, k -> new ArrayList<>()).add(j);
        }
        return journals;
    }

    /**
     * Gives one id per group, so an account used in several organizations or currencies appears
     * more than once; queryById's map keeps a single entry per id.
     */
    private List<Long> acctIds(Map<List<Long>, List<DynamicObject>> journals) {
        List<Long> ids = new ArrayList<>();
        journals.keySet().forEach(k -> ids.add(k.get(1)));
        return ids;
    }

    private Map<Long, DynamicObject> queryById(String entity, String fields, Collection<Long> ids) {
        Map<Long, DynamicObject> map = new HashMap<>();
        for (DynamicObject o : QueryServiceHelper.query(entity, fields, new QFilter[]{new QFilter("id", "in", ids)})) {
            map.put(o.getLong("id"), o);
        }
        return map;
    }

    /** 每组截止区间末有日记账时出一行 */
    private void addRows(List<Object[]> rows, Range range, String type, Map<List<Long>, List<DynamicObject>> journals,
                         Map<Long, DynamicObject> orgMap, Map<Long, DynamicObject> currencyMap, Map<Long, DynamicObject> accts) {
        // Start of the year of the range's begin date: for a range from 2024-03-01 to 2024-03-31
        // it is 2024-01-01.
        LocalDate yearBegin = range.begin().withDayOfYear(1);
        for (Map.Entry<List<Long>, List<DynamicObject>> entry : journals.entrySet()) {
            // 余额、借、贷、年初余额、年借、年贷
            BigDecimal[] amts = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            // Stays false when every line of the group falls after the range end, and then the
            // group gives no row for this range.
            boolean hasEntry = false;
            for (DynamicObject j : entry.getValue()) {
                LocalDate day = PeriodHelper.toDay(j.getDate("bookdate"));
                // Example for 2024-03-01 to 2024-03-31: a debit of 100 on 2023-12-20 adds 100 to
                // both the balance and the year balance; a credit of 30 on 2024-02-10 lowers the
                // balance by 30 and counts as year credit 30; a debit of 50 on 2024-03-05 is range
                // debit and year debit 50; a line on 2024-04-02 is skipped.
                if (day.isAfter(range.end())) {
                    continue;
                }
                hasEntry = true;
                BigDecimal debit = j.getBigDecimal("debitamount");
                BigDecimal credit = j.getBigDecimal("creditamount");
                // Lines before the range begin form the opening balance; lines from the begin date
                // to the end date inclusive are range movement.
                if (day.isBefore(range.begin())) {
                    amts[0] = amts[0].add(debit).subtract(credit);
                } else {
                    amts[1] = amts[1].add(debit);
                    amts[2] = amts[2].add(credit);
                }
                // This split is independent of the one above: a line can be both before the range
                // and within the year.
                if (day.isBefore(yearBegin)) {
                    amts[3] = amts[3].add(debit).subtract(credit);
                } else {
                    amts[4] = amts[4].add(debit);
                    amts[5] = amts[5].add(credit);
                }
            }
            if (!hasEntry) {
                continue;
            }
            List<Long> key = entry.getKey();
            DynamicObject org = orgMap.get(key.get(0));
            DynamicObject acct = accts.get(key.get(1));
            DynamicObject currency = currencyMap.get(key.get(2));
            // Cash rows get empty text in the five bank-only columns; bank rows read them from the
            // account, including the bank name and the bank category name.
            boolean bank = BANK.equals(type);
            // sumlevel is 0 on every row built here; famtdecimal is null when the currency is not
            // found.
            rows.add(new Object[]{key.get(0), str(org, "name"), key.get(1), str(acct, "name"), str(acct, "shortname"),
                    str(acct, "number"),
                    bank ? str(acct, "acctpurpose") : "", bank ? str(acct, "acctstyle") : "",
                    bank ? str(acct, "accttype") : "", bank ? str(acct, "bank.name") : "",
                    bank ? str(acct, "bank.bank_cate.name") : "",
                    key.get(2), str(currency, "name"), str(currency, "sign"),
                    currency == null ? null : currency.getInt("amtprecision"), type,
                    range.period(), range.periodName(), 0,
                    amts[0], amts[1], amts[2], amts[3], amts[4], amts[5]});
        }
    }

    /**
     * Reads a field but tolerates a null object, so a missing lookup gives a null column instead
     * of an exception.
     */
    private static String str(DynamicObject o, String key) {
        return o == null ? null : o.getString(key);
    }

    private static java.sql.Date toSqlDate(LocalDate day) {
        return java.sql.Date.valueOf(day);
    }
}
