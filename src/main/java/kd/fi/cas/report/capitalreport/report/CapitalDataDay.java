/*
 * Produces the daily capital summary: it reads the filter form into parameters for a single date
 * with the category and org source chosen by query type, lets the base pipeline fetch and convert
 * balances, then renames columns to the report's field names, applies the unit and rounding and
 * derives closing balances. The selected dimension chooses the subtotal grouping, and
 * original-currency amounts are blanked on every row whose sumlevel is not 0.
 */
package kd.fi.cas.report.capitalreport.report;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.enums.CategoryEnum;
import kd.fi.cas.enums.TimeTypeEnum;
import kd.fi.cas.report.CapitalSumParam;
import kd.fi.cas.report.capitalreport.enums.QueryTypeEnum;
import kd.fi.cas.util.EmptyUtil;

/**
 * @Description 按日资金汇总表
 */
public class CapitalDataDay extends CapitalDataAbstract {
    /* 查询方法 */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object extra, boolean isQing) {
        // This changes the caller's filter object itself, so the report type item stays on it
        // after this call.
        queryParam.getFilter().addFilterItem(REPORTTYPE, "1");
        // The isQing argument is not passed on; the base pipeline always runs with false.
        DataSet ds = super.query(queryParam, extra,false);
        log.info("{}CapitalDataDay_query.", LOGTIP);
        // The precision columns are cast to integers because they are used as the scale argument
        // of round below.
        ds = ds.updateField("famtdecimal", "CAST(famtdecimal AS Integer)").updateField("frptamtdecimal", "CAST(frptamtdecimal AS Integer)");
        // Closing balance is opening plus receipts minus payments, divided by the unit and then
        // rounded; e.g. 1000 + 300 - 200 with unit "/1000" and precision 2 gives round(1.1, 2) =
        // 1.10. ftype and forgname feed several output columns each.
        ds = ds.select(new String[]{"ftype as capitaltype", "forgname orgname", "frptcurrency1 as currencyfield", "fcurrencyid as currencyfield1", "fsign as sign", "frptsign",
                "forgname as openorgfield", "forgname as company", "frptbanktype as rptbanktype", "ftype as capital_type", "facctshortname as account", "facctname as acctname", "facctpurpose as acctpurpose",
                "facctstyle as acctstyle", "faccttype as accttype", "facctnumber as accountnumber", "fcurrencyid as currencyid", "fcurrencyname as currencyname", "fbankname as finorginfo",
                "sumlevel",
                "round(fbalance" +unit+ ",famtdecimal) as yest_original", //期初金额（原币）
                "round(fbalancerpt"+unit+",frptamtdecimal) as yest_report", //期初金额（本币）
                "round(fdebitamount"+unit+",famtdecimal) as income_original", //本期收款（原币）
                "round(fdebitamountrpt"+unit+ ",frptamtdecimal) as income_report", //本期收款（本币）
                "round(fcreditamount"+unit+",famtdecimal) as expend_original", //本期付款（原币）
                "round(fcreditamountrpt"+unit+",frptamtdecimal) as expend_report", //本期付款（本币）
                "round((fbalance + fdebitamount - fcreditamount)"+unit+",famtdecimal) as balan_original", //期末金额（原币）
                "round((fbalancerpt + fdebitamountrpt -fcreditamountrpt)"+unit+",frptamtdecimal) as balan_report"}); // 期末金额（本币）
        // Original-currency columns keep values only on sumlevel 0 rows; report-currency columns
        // keep values on all rows.
        ds = ds.updateField("yest_original","case when sumlevel = 0 then yest_original else null end");
        ds = ds.updateField("income_original","case when sumlevel = 0 then income_original else null end");
        ds = ds.updateField("expend_original","case when sumlevel = 0 then expend_original else null end");
        ds = ds.updateField("balan_original","case when sumlevel = 0 then balan_original else null end");

        return ds;
    }

    @Override
    protected List<String> getGroupFields(CapitalSumParam param) {
        // Dimension 2 groups by org and bank type; dimension 1 and any other value group by org,
        // capital type and account purpose.
        switch (param.getSelDimension()) {
            case 1:
                return Arrays.asList("forgname", "ftype", "facctpurpose");
            case 2:
                return Arrays.asList("forgname", "frptbanktype");
            default:
                return Arrays.asList("forgname", "ftype", "facctpurpose");
        }
    }

    private DynamicObjectCollection getDyobj(FilterInfo filterInfo, String field) {
        // The filter value may be a ready collection or a plain list of org ids; a list is
        // resolved against bos_org.
        Object fieldValue = filterInfo.getValue(field);
        if (fieldValue instanceof DynamicObjectCollection)  {
            return filterInfo.getDynamicObjectCollection(field);
        } else {
            // Any non-collection value is treated as a list of Long ids; a null value yields an
            // empty collection.
            List<Long> orgIds = (List<Long>)filterInfo.getValue(field);
            return queryDyCols("bos_org", orgIds);
        }
    }

    /* 获取查询参数 */
    @Override
    protected CapitalSumParam getCapitalSumParam(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        CapitalSumParam param = new CapitalSumParam();
        // 查询对象方式
        String queryOrgType = filterInfo.getString("queryorgtype");
        log.info("{}CapitalDataDay.getQueryOrgType:{}.", LOGTIP, queryOrgType == null ? "null" : queryOrgType);
        // No query type on the filter means an ORG-type query.
        if (queryOrgType == null) {
            param.setQueryOrgType(QueryTypeEnum.ORG.getValue());
        } else {
            param.setQueryOrgType(queryOrgType);
        }

        // 查询主体
        DynamicObjectCollection orgs = null;
        // ORG queries read filter_company and the chosen category. Other types read openorg and
        // fix the category to bank.
        if (QueryTypeEnum.ORG.getValue().equals(param.getQueryOrgType())) {
            orgs = getDyobj(filterInfo, "filter_company");
            param.setCategory(filterInfo.getInt("category"));
        } else {
            orgs = getDyobj(filterInfo, "openorg");
            param.setCategory(CategoryEnum.BANK.getValue());
        }
        param.setOrgs(orgs);
        param.setAccountcashs(filterInfo.getDynamicObjectCollection("filter_accountcash"));
        param.setBankaccounts(filterInfo.getDynamicObjectCollection("filter_bankaccountnumber"));
        param.setBanks(filterInfo.getDynamicObjectCollection("bank"));
        param.setAccountPropertys(filterInfo.getDynamicObjectCollection("accountproperty"));
        DynamicObjectCollection currencys = filterInfo.getDynamicObjectCollection("orgcurrency");
        // An empty currency selection is replaced by every currency row, so the scopes and balance
        // query are limited to all currencies.
        if (EmptyUtil.isEmpty(currencys)) {
            currencys = QueryServiceHelper.query("bd_currency", "id", null);
        }
        param.setCurrencys(currencys);
        Date dateFrom = filterInfo.getDate("filter_date");
        param.setDateFrom(dateFrom);
        // Start and end are the same date, so the balance query covers a single day.
        param.setDateTo(dateFrom);
        param.setTimeType(TimeTypeEnum.BYDATE.getValue());
        param.setSelDimension(filterInfo.getInt("seldimension"));
        param.setStatisticUnit(filterInfo.getString("filter_currencyunit")); //金额单位
        param.setExrateTable(filterInfo.getDynamicObject("exratetable")); //汇率表
        param.setCalcCurrency(filterInfo.getDynamicObject("filter_currency")); // 计算币别
        // Zero rows are always marked hidden for this report.
        param.setNotShowZero(true);
        param.setShowCloseAcct(filterInfo.getBoolean("isshowclose"));// 是否显示销户账户
        // Logs the raw showsubtotal value before it is read as a boolean.
        log.info("{}getCapitalSumParam:{}.", LOGTIP, queryParam.getFilter().getString("showsubtotal"));
        param.setShowsubtotal(filterInfo.getBoolean("showsubtotal"));// 是否显示小计金额
        param.setDefaulttime(filterInfo.getBoolean("defaulttime")); // 默认时间
        param.setExchangedate(filterInfo.getDate("exchangedate")); // 汇率日期
        param.setBanktypes(filterInfo.getDynamicObjectCollection("banktype"));
        param.setDatasource(filterInfo.getInt("datasource"));
        return param;
    }

    private DynamicObjectCollection queryDyCols(String formId, List<Long> pkIds) {
        // Null or empty ids return an empty collection without querying.
        if (pkIds == null || pkIds.size() == 0) {
            return new DynamicObjectCollection();
        }
        QFilter filter = new QFilter("id", "in", pkIds);
        // Only id is selected, which is the only column filterSet reads from these rows.
        return QueryServiceHelper.query(formId, "id", filter.toArray());
    }

}
