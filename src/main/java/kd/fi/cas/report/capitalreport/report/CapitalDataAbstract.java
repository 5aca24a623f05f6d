/*
 * Builds the balance dataset behind the capital summary report in a fixed order: query resolves
 * the parameters, then the amount unit, then the raw balances, then post-processing, and it wraps
 * unexpected errors in a business exception that carries the request trace id. Subclasses supply
 * the parameters by overriding getCapitalSumParam and the subtotal grouping by overriding
 * getGroupFields. Balances are fetched for a cash-account id scope and a bank-account id scope,
 * each built from the parameter filters. Post-processing joins exchange rates, replaces nulls,
 * converts amounts to the report currency, adds subtotal rows and appends the report currency sign
 * and id. The params and unit fields are written by query and read by subclasses afterwards.
 */
package kd.fi.cas.report.capitalreport.report;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.business.balancemodel.service.balance.BalanceQueryType;
import kd.fi.cas.business.balancemodel.service.report.DealDsUtil;
import kd.fi.cas.business.balancemodel.service.report.ExchangeRateService;
import kd.fi.cas.business.balancemodel.service.report.ReportBalanceService;
import kd.fi.cas.enums.CategoryEnum;
import kd.fi.cas.report.CapitalSumListDataRpt;
import kd.fi.cas.report.CapitalSumParam;
import kd.fi.cas.report.capitalreport.enums.QueryTypeEnum;
import kd.fi.cas.report.capitalreport.service.TotalRowService;

/**
 * @Description: 资金汇总表抽象类，提供公共方法
 */
public abstract class CapitalDataAbstract {
    /**
     * Statuses kept for bank accounts when closed accounts are hidden; cash accounts use the
     * closestatus flag instead.
     */
    private static final Set<String> acctStatus = Sets.newHashSet("normal", "freeze", "closing");
    /**
     * Placeholder id added to every account scope, so each set passed to getReportData holds at
     * least this id; when the category excludes an account kind, that kind's set holds only this
     * id.
     */
    private static final Long nullId = -111111L;
    protected CapitalSumParam params;
    /**
     * Initial capacity for the filter lists and id sets built below.
     */
    protected static final int iniSize = 16;
    protected static final String REPORTTYPE = "reporttype";
    protected static final String LOGTIP = "CapitalReportData:";
    protected static final Log log = LogFactory.getLog(CapitalDataAbstract.class);
    /**
     * Division suffix from getUnit, such as "/10000", that subclasses append to amount
     * expressions; it is set on each query call.
     */
    protected String unit = "";

    /**
     * @Description: 查询方法
     * @Param: [queryParam 参数, extra 额外参数, isQing]
     * @return: kd.bos.algo.DataSet 返回数据集
     */
    protected DataSet query(ReportQueryParam queryParam, Object extra, boolean isQing) {
        DataSet ds = null;
        log.info("{}CapitalDataAbstract_query_begin.", LOGTIP);
        try {
            // The order matters: getUnit and getQueryData both read the parameters assigned here.
            this.params = getCapitalSumParam(queryParam); //获取参数
            this.unit = getUnit(params); // 获取金额单位
            ds = getQueryData(this.params); // 获取查询数据
            ds = dealDataSet(this.params, ds, isQing); //处理数据
            log.info("{}CapitalDataAbstract_query_end.", LOGTIP);
            return ds;
        } catch (KDBizException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error("{}query_error:{}", LOGTIP, ex);
            throw new KDBizException(String.format(
                    ResManager.loadKDString("资金汇总表查询发生异常，请联系管理员查看日志[traceId:%1$s]", "CapitalDataAbstract_1", "fi-cas-report"), RequestContext.get().getTraceId()));
        }
    }

    /**
     * @Description: 提取统一的参数对象，便于外部重写
     * @Param: [queryParam]
     * @return: kd.fi.cas.report.CapitalSumParam
     */
    protected CapitalSumParam getCapitalSumParam(ReportQueryParam queryParam) {
        // Subclasses must override this; query reads the returned object straight away through
        // getUnit.
        return null;
    }

    /**
     * 按现金、银行账户范围查询余额数据
     */
    private DataSet getQueryData(CapitalSumParam param) throws Exception {
        // 处理 部分查了现金账，部分查了银行账
        Set<Long> cashAcctScope = getCashAcctScope(param);
        Set<Long> bankAcctScope = getBankAcctScope(param);

        // Both scopes are always built, whatever the category; the category check inside each
        // scope method decides whether it holds real accounts.
        return getReportData(param, cashAcctScope, bankAcctScope);
    }

    private DataSet dealDataSet(CapitalSumParam param, DataSet ds, boolean isQing) {
        log.info("{}dealDataSet.", LOGTIP);
        // The exchange-rate join must run first because the next step reads fexchgRate and
        // frptamtdecimal, and totals must follow conversion because they sum the *rpt columns.
        ds = dealExchangeRate(param, ds, isQing); // 处理金额 和 汇率
        ds = dealAmtDecimal(param, ds); // 空值处理及折算金额
        ds = dealTotal(param, ds); // 合计
        // 新增返回报表币别符号和id
        Long rptCurrencyId = param.getCalcCurrency().getLong("id");
        String rptSign = param.getCalcCurrency().getString("sign");
        // The sign is added as a quoted string literal and the currency id as a numeric literal,
        // so every row, subtotal rows included, carries the same values.
        ds = ds.addField("'" + rptSign + "'", "frptsign").addField(rptCurrencyId + "", "frptcurrency1");
        return ds;
    }

    /*获取报表币别精度*/
    private int getRptCurrencyDecimal(Long id) {
        log.info("{}getRptCurrencyDecimal:{}", LOGTIP, id);
        // Reads the report currency's amount precision; when no currency row matches, 10 decimal
        // places are used.
        DynamicObject cnyDynamicObj = QueryServiceHelper.queryOne("bd_currency", "amtprecision", new QFilter[]{new QFilter("id", "=", id)});
        if (cnyDynamicObj != null) {
            return cnyDynamicObj.getInt("amtprecision");
        }
        return 10;
    }

    private DataSet dealExchangeRate(CapitalSumParam param, DataSet ds, boolean isQing) {
        log.info("{}dealExchangeRate.", LOGTIP);
        Long rptCurrencyId = param.getCalcCurrency().getLong("id");
        Long exchangeRateTableId = param.getExrateTable() == null ? null : param.getExrateTable().getLong("id");
        Date conversionDate = param.getExchangedate();
        // 查询精度
        int rptCurryDecimal = getRptCurrencyDecimal(rptCurrencyId);
        // Columns taken from the rate side: the rate itself plus the precision and the report
        // currency id as constants on every row.
        String[] fields = new String[]{"fexchgRate", rptCurryDecimal + " as frptamtdecimal", rptCurrencyId + " as frptcurrency"};
        DataSet rateDs = new ExchangeRateService().getExchgRateDs(ds, rptCurrencyId, exchangeRateTableId, conversionDate, isQing);
        log.info("{}dealExchangeRate_getLeftJoinDs.", LOGTIP);
        // A left join on currency keeps every balance row, including rows whose currency has no
        // matching rate row.
        ds = DealDsUtil.getLeftJoinDs(ds, rateDs, "fcurrencyid", "fcurrencyid", fields);
        closeDS(rateDs);
        return ds;
    }

    private DataSet dealAmtDecimal(CapitalSumParam param, DataSet ds) {
        log.info("{}dealAmtDecimal.", LOGTIP);
        String cashType = ResManager.loadKDString("'现金'", "CapitalDataAbstract_2", "fi-cas-report");
        String bankType = ResManager.loadKDString("'银行存款'", "CapitalDataAbstract_3", "fi-cas-report");
        // Only the listed columns survive, and later steps read these names. ftype '1' is labelled
        // cash and any other value bank; null text becomes '' and null amounts 0. Each *rpt column
        // is the amount times the rate, e.g. fbalance 100 at rate 7.1 gives fbalancerpt 710.
        ds = ds.select(new String[]{"forgid", "facctid", "fcurrencyid", "fperiod", "fperiodname", "sumlevel", "fcurrencyname",
                "forgname", "frptcurrency", "frptamtdecimal", "fexchgRate", "fsign", "famtdecimal",
                String.format("case when ftype = '1' then %1$s else %2$s end as ftype", cashType, bankType),
                "case when facctname = null then '' else facctname end as facctname",
                "case when facctshortname = null then '' else facctshortname end as facctshortname",
                "case when facctnumber = null then '' else facctnumber end as facctnumber",
                "case when facctpurpose = null then '' else facctpurpose end as facctpurpose",
                "case when facctstyle = null then '' else facctstyle end as facctstyle",
                "case when faccttype = null then '' else faccttype end as faccttype",
                "case when fbankname = null then '' else fbankname end as fbankname",
                "case when frptbanktype = null then '' else frptbanktype end as frptbanktype",
                "case when fbalance = null then 0 else fbalance end as fbalance",
                "case when fbalance = null then 0 else fbalance * fexchgRate end as fbalancerpt",
                "case when fdebitamount = null then 0 else fdebitamount end as fdebitamount",
                "case when fdebitamount = null then 0 else fdebitamount * fexchgRate end as fdebitamountrpt",
                "case when fcreditamount = null then 0 else fcreditamount end as fcreditamount",
                "case when fcreditamount = null then 0 else fcreditamount * fexchgRate end as fcreditamountrpt",
                "case when fyearbalance = null then 0 else fyearbalance end as fyearbalance",
                "case when fyearbalance = null then 0 else fyearbalance * fexchgRate end as fyearbalancerpt",
                "case when fyeardebitamount = null then 0 else fyeardebitamount end as fyeardebitamount",
                "case when fyeardebitamount = null then 0 else fyeardebitamount * fexchgRate end as fyeardebitamountrpt",
                "case when fyearcreditamount = null then 0 else fyearcreditamount end as fyearcreditamount",
                "case when fyearcreditamount = null then 0 else fyearcreditamount * fexchgRate end as fyearcreditamountrpt"});
        return ds;
    }

    /**
     * 添加合计行
     */
    private DataSet dealTotal(CapitalSumParam param, DataSet ds) {
        // 要分组求和的字段
        List<String> groupFields_sum = getGroupFields(param);
        // With no grouping fields the dataset is returned without total rows.
        if (groupFields_sum == null || groupFields_sum.size() == 0) {
            return ds;
        }
        // 合计列
        List<String> sumFields = Arrays.asList("fbalancerpt", "fdebitamountrpt", "fcreditamountrpt", "fyearbalancerpt",
                "fyeardebitamountrpt", "fyearcreditamountrpt", "frptamtdecimal", "famtdecimal");
        log.info("{}dealTotal.", LOGTIP);
        // sumlevel is the column that tells detail rows from the added total rows; the
        // showsubtotal flag is passed through.
        ds = new TotalRowService().addTotalRowAndSort(groupFields_sum, sumFields, ds, "sumlevel", param.getShowsubtotal());

        return ds;
    }

    /**
     * 获取需要分组的字段，重写此方法决定明细展示方式
     */
    protected List<String> getGroupFields(CapitalSumParam param) {
        return null;
    }

    /**
     * 获取查询的集合部分余额
     */
    private DataSet getReportData(CapitalSumParam param, Set<Long> cashAcctScope, Set<Long> bankAcctScope) throws Exception {
        ReportBalanceService service = ReportBalanceService.getInstance();
        int datasource = param.getDatasource();
        int category = param.getCategory();
        int timeType = param.getTimeType();
        // The balance query type is fixed to begin-date balance plus end-occurrence here, whatever
        // the time type.
        int querytype = BalanceQueryType.BEGINDATE_ENDOCCUR.getValue();
        Date dateFrom = param.getDateFrom();
        Date dateTo = param.getDateTo();
        // A missing period becomes 0, as in date-based queries.
        long periodFrom = param.getPeriodFrom() == null ? 0L : param.getPeriodFrom().getLong("id");
        long periodTo = param.getPeriodTo() == null ? 0L : param.getPeriodTo().getLong("id");
        // A null currency or org collection becomes an empty set, not null.
        Set<Long> currencys = filterSet(param.getCurrencys());
        Set<Long> orgs = filterSet(param.getOrgs());
        return service.getBalances(datasource, category, timeType, querytype, dateFrom, dateTo, periodFrom, periodTo, cashAcctScope, bankAcctScope, currencys, orgs);
    }

    // 存放现金账户，已经过滤
    private Set<Long> getCashAcctScope(CapitalSumParam param) {
        log.info("{}getCashAcctScope_begin.", LOGTIP);
        Set<Long> returns = new HashSet<>(iniSize);
        // 类别为银行时直接返回只含占位id的集合
        if (CategoryEnum.BANK.getValue().intValue() == param.getCategory()) {
            returns.add(nullId);
            return returns;
        }
        List<QFilter> filters = new ArrayList<>(iniSize);
        // Company-type queries match cash accounts by opening org; other types match by owning
        // org.
        addFilter(param.getOrgs(), filters, QueryTypeEnum.COMPANY.getValue().equals(param.getQueryOrgType()) ? "openorg.id" : "org.id");
        addFilter(param.getAccountcashs(), filters, "id");
        addFilter(param.getCurrencys(), filters, "currency.fbasedataid");
        // When closed accounts are hidden, only cash accounts not marked closed are kept.
        QFilter acctStatusFilter = getCashAcctStatusFilter(param);
        if (acctStatusFilter != null) {
            filters.add(acctStatusFilter);
        }
        log.info("{}getCashAcctScope:form:{};filter:{}", LOGTIP, "cas_accountcash", filters.toString());
        DynamicObjectCollection cashAccs = QueryServiceHelper.query("cas_accountcash", "id,openorg,currency", filters.toArray(new QFilter[]{}));
        cashAccs.forEach(e -> {
            returns.add(e.getLong("id"));
        });
        // Added after the lookup, so the set is not empty even when no cash account matches.
        returns.add(nullId);
        return returns;
    }

    // 存放查询的银行账户
    private Set<Long> getBankAcctScope(CapitalSumParam param) {
        log.info("{}getBankAcctScope.", LOGTIP);
        Set<Long> returns = new HashSet<>(iniSize);
        // 类别为现金时直接返回只含占位id的集合
        if (CategoryEnum.CASH.getValue().intValue() == param.getCategory()) {
            returns.add(nullId);
            return returns;
        }

        List<QFilter> filters = new ArrayList<>(iniSize);
        // ORG-type queries take their base filters from CapitalSumListDataRpt.qFilterAccs,
        // replacing the list; other types filter by opening org and the chosen bank accounts.
        if (QueryTypeEnum.ORG.getValue().equals(param.getQueryOrgType())) {
            filters = CapitalSumListDataRpt.qFilterAccs(param, null);
        } else {
            // Unlike addFilter, this condition is added even when the org set is empty.
            filters.add(new QFilter("openorg.id", "in", filterSet(param.getOrgs())));
            addFilter(param.getBankaccounts(), filters, "id");
        }
        addFilter(param.getCurrencys(), filters, "currency.fbasedataid");
        // Bank, bank category and account property filters are added only when a selection exists.
        addFilter(param.getBank(), filters, "bank.id");
        addFilter(param.getBanktypes(), filters, "bank.bank_cate.id");
        addFilter(param.getAccountProperty(), filters, "acctproperty.id");
        QFilter acctStatusFilter = getAcctStatusFilter(param);
        if (acctStatusFilter != null) {
            filters.add(acctStatusFilter);
        }
        log.info("{}getBankAcctScope:form:{};{}", LOGTIP, "bd_accountbanks", filters.toString());
        DynamicObjectCollection bankAccs = QueryServiceHelper.query("bd_accountbanks", "id,number,company,acctstatus,currency", filters.toArray(new QFilter[]{}));
        bankAccs.forEach(e -> {
            returns.add(e.getLong("id"));
        });
        returns.add(nullId);
        return returns;
    }

    /**
     * Bank accounts are limited to normal, freeze and closing status unless closed accounts are
     * shown; null means no status condition.
     */
    private QFilter getAcctStatusFilter(CapitalSumParam param) {
        if (!param.getShowCloseAcct()) {
            return new QFilter("acctstatus", "in", acctStatus);
        }
        return null;
    }

    private QFilter getCashAcctStatusFilter(CapitalSumParam param) {
        if (!param.getShowCloseAcct()) {
            return new QFilter("closestatus", "=", false);
        }
        return null;
    }

    /**
     * A null or empty selection adds no condition, so it means no restriction on that field.
     */
    private void addFilter(DynamicObjectCollection cols, List<QFilter> filters, String filterField) {
        Set<Long> ids = filterSet(cols);
        if (ids != null && ids.size() > 0) {
            filters.add(new QFilter(filterField, "in", ids));
        }
    }

    /**
     * Maps a collection to its row ids, collapsing duplicates; null gives an empty mutable set.
     */
    private Set<Long> filterSet(DynamicObjectCollection cols) {
        if (cols != null) {
            return cols.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        }
        // 避免NPE
        return new HashSet<>();
    }

    protected void closeDS(DataSet ds) {
        if (ds != null) {
            ds.close();
        }
    }

    /**
     * Accepts either a unit name or its numeric string and returns a division suffix; e.g.
     * "TenThousand" gives "/10000", so a balance of 25000 becomes 2.5 in a subclass's round
     * expression. Any other value gives "/1".
     */
    public  String getUnit(CapitalSumParam param) {
        switch (param.getStatisticUnit()) {
            case "Billion":
            case "100000000":
                return "/100000000";
            case "Million":
            case "1000000":
                return "/1000000";
            case "TenThousand":
            case "10000":
                return "/10000";
            case "Thousand":
            case "1000":
                return "/1000";
            case "Original":
            case "1":
                return "/1";
            default:
                return "/1";
        }
    }
}
