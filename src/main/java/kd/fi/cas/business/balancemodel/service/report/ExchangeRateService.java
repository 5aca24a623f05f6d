/*
 * Builds a small DataSet that maps each distinct currency of an input DataSet to a rate into the
 * report currency, read from one exchange rate table. getExchgRateDs collects the currencies,
 * getRate chooses between the direct and the indirect rate for each one, and getLatestRate runs
 * the dated query for one currency pair.
 */
package kd.fi.cas.business.balancemodel.service.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.helper.PeriodHelper;

/**
 * 报表折算汇率
 */
public class ExchangeRateService {

    private static final String ALGO_KEY = "ExchangeRateService";

    /**
     * ds 中每个币别（fcurrencyid）到报告币的汇率 fexchgRate：报告币自身为 1；否则取汇率表中
     * 币别到报告币的直接汇率，没有时取报告币到币别的间接汇率；均取汇率日期当天或之前最新生效的
     * （无日期时取最新的）；都没有时为 null。
     */
    public DataSet getExchgRateDs(DataSet ds, Long rptCurrencyId, Long exrateTableId, Date date, boolean isQing) {
        // LinkedHashSet drops repeated currencies and keeps first-seen order, so each currency
        // costs at most two rate queries.
        Set<Long> currencyIds = new LinkedHashSet<>();
        // Reading a copy leaves ds itself unconsumed for the caller.
        DataSet copy = ds.copy();
        while (copy.hasNext()) {
            currencyIds.add(copy.next().getLong("fcurrencyid"));
        }
        copy.close();
        List<Object[]> rows = new ArrayList<>(currencyIds.size());
        for (Long currencyId : currencyIds) {
            rows.add(new Object[]{currencyId, getRate(currencyId, rptCurrencyId, exrateTableId, date)});
        }
        RowMeta meta = new RowMeta(new Field[]{new Field("fcurrencyid", DataType.LongType),
                new Field("fexchgRate", DataType.BigDecimalType)});
        return Algo.create(ALGO_KEY).createDataSet(rows, meta);
    }

    private BigDecimal getRate(Long currencyId, Long rptCurrencyId, Long exrateTableId, Date date) {
        // Example: with rptCurrencyId CNY, a CNY row gets 1 without any query; a USD row first
        // looks up excval for USD to CNY, and only if there is none does it take indirectexrate
        // for CNY to USD, returned as stored.
        if (Objects.equals(currencyId, rptCurrencyId)) {
            return BigDecimal.ONE;
        }
        BigDecimal rate = getLatestRate(exrateTableId, currencyId, rptCurrencyId, "excval", date);
        return rate != null ? rate : getLatestRate(exrateTableId, rptCurrencyId, currencyId, "indirectexrate", date);
    }

    /** 汇率表中 orgCur 到 cur 最新生效的一条汇率的 field 值 */
    private BigDecimal getLatestRate(Long exrateTableId, Long orgCur, Long cur, String field, Date date) {
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("exctable", "=", exrateTableId));
        filters.add(new QFilter("orgcur", "=", orgCur));
        filters.add(new QFilter("cur", "=", cur));
        // The date is cut to its day, so rates effective later that same day still match; with no
        // date every effective date qualifies.
        if (date != null) {
            filters.add(new QFilter("effectdate", "<=",
                    java.sql.Date.valueOf(PeriodHelper.toDay(date))));
        }
        DynamicObjectCollection rates = QueryServiceHelper.query(ALGO_KEY, "bd_exrate_tree", field + ", effectdate",
                filters.toArray(new QFilter[0]), "effectdate desc");
        // Rows are sorted by effectdate descending, so the first row is the latest one; no row
        // gives null.
        return rates.isEmpty() ? null : (BigDecimal) rates.get(0).get(field);
    }
}
