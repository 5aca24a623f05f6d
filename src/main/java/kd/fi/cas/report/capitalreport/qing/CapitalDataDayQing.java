/*
 * Builds the daily capital DataSet from a plain filter map instead of a ReportQueryParam.
 * query(Map) stores the map in filterQing, then runs the inherited query with a null report
 * parameter. getCapitalSumParam turns the map's string ids and dates into a CapitalSumParam. The
 * overriding query casts the decimal-place columns to Integer and projects renamed columns: each
 * amount is scaled by unit and rounded, and the closing balance is computed from balance, debit
 * and credit.
 */
package kd.fi.cas.report.capitalreport.qing;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.enums.CategoryEnum;
import kd.fi.cas.enums.TimeTypeEnum;
import kd.fi.cas.report.CapitalSumParam;
import kd.fi.cas.report.capitalreport.enums.QueryTypeEnum;
import kd.fi.cas.report.capitalreport.report.CapitalDataAbstract;
import kd.fi.cas.util.EmptyUtil;

public class CapitalDataDayQing extends CapitalDataAbstract {
    /**
     * Set only by query(Map); until then it is null and getCapitalSumParam would fail on its first
     * read.
     */
    private Map<String, Object> filterQing;

    public DataSet query(Map<String, Object> filterMap) {
        this.filterQing = filterMap;
        return this.query(null, null, true);
    }

    @Override
    public DataSet query(ReportQueryParam reportParam, Object extraParam, boolean isQing) {
        // The inherited query runs first; everything below reshapes its result.
        DataSet ds = super.query(reportParam, extraParam, isQing);
        // The casts give round() an integer digit count.
        ds = ds.updateField("famtdecimal", "CAST(famtdecimal AS Integer)").updateField("frptamtdecimal", "CAST(frptamtdecimal AS Integer)");
        // this.unit is spliced as expression text after each amount before rounding. Original
        // amounts round to famtdecimal places and report amounts to frptamtdecimal places. For
        // example, balance 100, debit 30 and credit 20 give balan_original 110 before unit and
        // rounding.
        return ds.select(new String[]{"forgname as company", "frptbanktype as rptbanktype", "ftype as capital_type", "facctshortname as account", "facctname as acctname", "facctpurpose as acctusege", "facctstyle as acctstyle", "faccttype as accttype", "facctnumber as acctnumber", "fcurrencyname as currency", "fbankname as finorginfo", "sumlevel", "round(fbalance" + this.unit + ",famtdecimal) as yest_original", "round(fbalancerpt" + this.unit + ",frptamtdecimal) as yest_report", "round(fdebitamount" + this.unit + ",famtdecimal) as income_original", "round(fdebitamountrpt" + this.unit + ",frptamtdecimal) as income_report", "round(fcreditamount" + this.unit + ",famtdecimal) as expend_original", "round(fcreditamountrpt" + this.unit + ",frptamtdecimal) as expend_report", "round((fbalance + fdebitamount - fcreditamount)" + this.unit + ",famtdecimal) as balan_original", "round((fbalancerpt + fdebitamountrpt - fcreditamountrpt)" + this.unit + ",frptamtdecimal) as balan_report"});
    }

    @Override
    protected List<String> getGroupFields(CapitalSumParam param) {
        // Subtotals are grouped by organization name only.
        return Collections.singletonList("forgname");
    }

    @Override
    protected CapitalSumParam getCapitalSumParam(ReportQueryParam reportParam) {
        CapitalSumParam param = new CapitalSumParam();
        // A missing queryorgtype defaults to ORG; ORG is set again unconditionally below, so the
        // value read here does not survive.
        String queryOrgType = (String)this.filterQing.get("queryorgtype");
        log.info("{}CapitalDataDayQing.getQueryOrgType:{}.", LOGTIP, queryOrgType == null ? "null" : queryOrgType);
        if (queryOrgType == null) {
            param.setQueryOrgType(QueryTypeEnum.ORG.getValue());
        } else {
            param.setQueryOrgType(queryOrgType);
        }

        // Expects a List of numeric id strings. A missing key throws NullPointerException and a
        // non-numeric entry throws NumberFormatException; the HashSet drops duplicate ids.
        List<String> orgIdStr = (List<String>)this.filterQing.get("filter_company");
        Set<Long> orgIds = new HashSet<>(orgIdStr.size());
        orgIdStr.forEach(e -> orgIds.add(Long.parseLong(e)));
        // An empty id set yields an empty collection without querying.
        param.setOrgs(this.queryDyCols("bos_org", "id", orgIds));
        List<String> accCashIdStr = (List<String>)this.filterQing.get("filter_accountcash");
        Set<Long> accCashIds = new HashSet<>(accCashIdStr.size());
        accCashIdStr.forEach(e -> accCashIds.add(Long.parseLong(e)));
        param.setAccountcashs(this.queryDyCols("cas_accountcash", "id", accCashIds));
        List<String> accBankIdStr = (List<String>)this.filterQing.get("filter_bankaccountnumber");
        Set<Long> accBankIds = new HashSet<>(accBankIdStr.size());
        accBankIdStr.forEach(e -> accBankIds.add(Long.parseLong(e)));
        param.setBankaccounts(this.queryDyCols("bd_accountbanks", "id", accBankIds));
        // Loads every currency, since no filter is given.
        DynamicObjectCollection currencys = QueryServiceHelper.query("bd_currency", "id", null);
        param.setCurrencys(currencys);
        Long repCurrency = Long.parseLong(this.filterQing.get("filter_currency").toString());
        // get(0) throws if no currency matches the id.
        param.setCalcCurrency(this.queryDyCols("bd_currency", "id,sign", Collections.singleton(repCurrency)).get(0));
        String strDate = this.filterQing.get("filter_date").toString();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition pos = new ParsePosition(0);
        // parse with a ParsePosition returns null on unparsable text instead of throwing, and
        // ignores trailing text.
        Date dateFrom = formatter.parse(strDate, pos);
        param.setDateFrom(dateFrom);
        // From and to are the same date, so the range is a single day.
        param.setDateTo(dateFrom);
        param.setQueryOrgType(QueryTypeEnum.ORG.getValue());
        param.setCategory(CategoryEnum.CASHANDBANK.getValue());
        param.setTimeType(TimeTypeEnum.BYDATE.getValue());
        param.setSelDimension(1);
        param.setStatisticUnit((String)this.filterQing.get("filter_currencyunit"));
        // exratetable is expected to be a map carrying an id entry.
        Long exrateTable = Long.parseLong(((Map<?, ?>)this.filterQing.get("exratetable")).get("id").toString());
        param.setExrateTable(this.queryDyCols("bd_exratetable", "id", Collections.singleton(exrateTable)).get(0));
        param.setNotShowZero(true);
        param.setShowCloseAcct(false);
        param.setShowsubtotal(true);
        param.setDefaulttime(true);
        Object exchangeDateStr = this.filterQing.get("exchangedate");
        Date exchangeDate = null;
        // exchangedate is optional; when empty, the exchange date stays null.
        if (EmptyUtil.isNoEmpty(exchangeDateStr)) {
            exchangeDate = formatter.parse(exchangeDateStr.toString(), new ParsePosition(0));
        }

        param.setExchangedate(exchangeDate);
        param.setDatasource(1);
        return param;
    }

    private DynamicObjectCollection queryDyCols(String formId, String sel_fields, Set<Long> pkIds) {
        // A null or empty id set returns an empty collection and skips the query, which avoids an
        // empty "in" filter.
        if (pkIds != null && pkIds.size() != 0) {
            QFilter filter = new QFilter("id", "in", pkIds);
            return QueryServiceHelper.query(formId, sel_fields, filter.toArray());
        } else {
            return new DynamicObjectCollection();
        }
    }
}
