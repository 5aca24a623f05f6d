/*
 * Builds the dataset for the capital summary report. query forces the report type filter to "0"
 * and takes rows from the parent query. It then projects the balance, debit and credit columns
 * into day, month and year figures: start, movements and closing balance. Each figure comes twice,
 * in the account currency and in the report currency (the *calc columns). Every amount has the
 * inherited unit expression appended and is rounded to that row's own decimal places. Overrides of
 * the parent class supply the grouping keys and an organization list narrowed to organizations
 * that have a cash management initialization for the chosen period type.
 */
package kd.fi.cas.report.capitalreport.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.enums.TimeTypeEnum;
import kd.fi.cas.report.CapitalSumListDataRpt;
import kd.fi.cas.report.CapitalSumParam;
import kd.fi.cas.report.capitalreport.enums.QueryTypeEnum;
import kd.fi.cas.util.EmptyUtil;

/**
 * 资金相关的数据
 */
public class CapitalDataSum  extends CapitalDataAbstract {

    /**
     * The report-type item is added to the caller's filter before the parent runs, so the parent's
     * query sees it; the isQing argument is not passed on and the parent always receives false.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object ext, boolean isQing) {
        queryParam.getFilter().addFilterItem(REPORTTYPE, "0");
        DataSet ds = super.query(queryParam, ext, false);
        log.info("{}CapitalDataSum_query.", LOGTIP);
        // The decimal-place columns are cast to integers because every amount expression below
        // uses them as the precision argument of round.
        ds = ds.updateField("famtdecimal", "CAST(famtdecimal AS Integer)")
                .updateField("frptamtdecimal",  "CAST(frptamtdecimal AS Integer)");

        // The two branches produce the same columns. When the time type is by period, rows with
        // sumlevel 3 get 0 in every month and year column instead of their figures.
        if (queryParam.getFilter().getInt("timetype") == TimeTypeEnum.BYPERIOD.getValue()) {
            // Closing balances are start plus debit minus credit. For example, balance 100, debit
            // 30 and credit 20 give 110, before the unit expression and rounding are applied. The
            // same formula on the year columns gives yearbalance.
            ds = ds.select("fbankname as finorginfo", "frptcurrency1 as currencyfield", "frptcurrency1 as calccurrency1", "fcurrencyid as currencyfield1", "fsign as sign", "frptsign",
                    "fperiod as period","ftype","fperiodname","fperiodname as periodname","forgid as orgid",
                    "forgname as orgname","forgname","frptbanktype as rptbanktype","ftype as capitaltype",
                    "facctid as accountcash","facctshortname as accountbank","facctname as acctname",
                    "facctpurpose as acctpurpose","facctstyle as acctstyle","faccttype as accttype",
                    "facctnumber as accountnumber", "fcurrencyid as currencyid", "fcurrencyname as currencyname",
                    "fbankname as bankid",
                    "sumlevel",
                    "round(fbalance" +unit +",famtdecimal) as daystart",
                    "round(fbalancerpt" +unit +",frptamtdecimal) as daystartcalc",
                    "round(fdebitamount" +unit +",famtdecimal) as daydebitamount",
                    "round(fdebitamountrpt" +unit +",frptamtdecimal) as daydebitamountcalc",
                    "round(fcreditamount" +unit +",famtdecimal) as daycreditamount",
                    "round(fcreditamountrpt" +unit +",frptamtdecimal) as daycreditamountcalc",
                    "round((fbalance + fdebitamount - fcreditamount)" +unit +",famtdecimal) as daybalance",
                    "round((fbalancerpt + fdebitamountrpt - fcreditamountrpt)" +unit +",frptamtdecimal) as daybalancecalc",
                    "case when sumlevel = 3 then 0 else round(fbalance" +unit +",famtdecimal) end as monthstart",
                    "case when sumlevel = 3 then 0 else round(fbalancerpt" +unit +",frptamtdecimal) end as monthstartcalc",
                    "round(fdebitamount" +unit +",famtdecimal) as debitamount",
                    "round(fdebitamountrpt" +unit +",frptamtdecimal) as debitamountcalc",
                    "round(fcreditamount" +unit +",famtdecimal) as creditamount",
                    "round(fcreditamountrpt" +unit +",frptamtdecimal) as creditamountcalc",
                    "case when sumlevel = 3 then 0 else round((fbalance + fdebitamount - fcreditamount)" +unit +",famtdecimal) end as monthbalance",
                    "case when sumlevel = 3 then 0 else round((fbalancerpt + fdebitamountrpt - fcreditamountrpt)" +unit +",frptamtdecimal) end as monthbalancecalc",
                    "case when sumlevel = 3 then 0 else round(fyearbalance" + unit + ",famtdecimal) end as yearstart",            //年初余额
                    "case when sumlevel = 3 then 0 else round(fyearbalancerpt" + unit + ",frptamtdecimal) end as yearstartcalc",    //年初余额
                    "case when sumlevel = 3 then 0 else round(fyeardebitamount"+unit+",famtdecimal) end as yeardebit",              //年累计借方
                    "case when sumlevel = 3 then 0 else round(fyeardebitamountrpt"+unit+",frptamtdecimal) end as yeardebitcalc",       //年累计借方
                    "case when sumlevel = 3 then 0 else round(fyearcreditamount"+unit+",famtdecimal) end as yearcredit",             //年累计贷方
                    "case when sumlevel = 3 then 0 else round(fyearcreditamountrpt"+unit+",frptamtdecimal) end as yearcreditcalc",      //年累计贷方
                    "case when sumlevel = 3 then 0 else round((fyearbalance + fyeardebitamount - fyearcreditamount)"+unit+",famtdecimal) end as yearbalance",  //余额
                    "case when sumlevel = 3 then 0 else round((fyearbalancerpt + fyeardebitamountrpt - fyearcreditamountrpt)"+unit+",frptamtdecimal) end as yearbalancecalc");                //余额
        } else {
            // Outside by-period mode, month figures repeat the day figures and year figures come
            // straight from the year columns, whatever the sumlevel.
            ds = ds.select("fbankname as finorginfo", "frptcurrency1 as currencyfield", "frptcurrency1 as calccurrency1", "fcurrencyid as currencyfield1", "fsign as sign", "frptsign",
                    "fperiod as period","ftype","fperiodname","fperiodname as periodname","forgid as orgid",
                    "forgname as orgname","forgname","frptbanktype as rptbanktype","ftype as capitaltype",
                    "facctid as accountcash","facctshortname as accountbank","facctname as acctname",
                    "facctpurpose as acctpurpose","facctstyle as acctstyle","faccttype as accttype",
                    "facctnumber as accountnumber", "fcurrencyid as currencyid", "fcurrencyname as currencyname",
                    "fbankname as bankid",
                    "sumlevel",
                    "round(fbalance" +unit +",famtdecimal) as daystart",
                    "round(fbalancerpt" +unit +",frptamtdecimal) as daystartcalc",
                    "round(fdebitamount" +unit +",famtdecimal) as daydebitamount",
                    "round(fdebitamountrpt" +unit +",frptamtdecimal) as daydebitamountcalc",
                    "round(fcreditamount" +unit +",famtdecimal) as daycreditamount",
                    "round(fcreditamountrpt" +unit +",frptamtdecimal) as daycreditamountcalc",
                    "round((fbalance + fdebitamount - fcreditamount)" +unit +",famtdecimal) as daybalance",
                    "round((fbalancerpt + fdebitamountrpt - fcreditamountrpt)" +unit +",frptamtdecimal) as daybalancecalc",
                    "round(fbalance" +unit +",famtdecimal) as monthstart",
                    "round(fbalancerpt" +unit +",frptamtdecimal) as monthstartcalc",
                    "round(fdebitamount" +unit +",famtdecimal) as debitamount",
                    "round(fdebitamountrpt" +unit +",frptamtdecimal) as debitamountcalc",
                    "round(fcreditamount" +unit +",famtdecimal) as creditamount",
                    "round(fcreditamountrpt" +unit +",frptamtdecimal) as creditamountcalc",
                    "round((fbalance + fdebitamount - fcreditamount)" +unit +",famtdecimal) as monthbalance",
                    "round((fbalancerpt + fdebitamountrpt - fcreditamountrpt)" +unit +",frptamtdecimal) as monthbalancecalc",
                    "round(fyearbalance" + unit + ",famtdecimal) as yearstart",            //年初余额
                    "round(fyearbalancerpt" + unit + ",frptamtdecimal) as yearstartcalc",    //年初余额
                    "round(fyeardebitamount"+unit+",famtdecimal) as yeardebit",              //年累计借方
                    "round(fyeardebitamountrpt"+unit+",frptamtdecimal) as yeardebitcalc",       //年累计借方
                    "round(fyearcreditamount"+unit+",famtdecimal) as yearcredit",             //年累计贷方
                    "round(fyearcreditamountrpt"+unit+",frptamtdecimal) as yearcreditcalc",      //年累计贷方
                    "round((fyearbalance + fyeardebitamount - fyearcreditamount)"+unit+",famtdecimal) as yearbalance",  //余额
                    "round((fyearbalancerpt + fyeardebitamountrpt - fyearcreditamountrpt)"+unit+",frptamtdecimal) as yearbalancecalc");                //余额
        }
        // Only rows with sumlevel 0 keep the account-currency amounts; every other level gets null
        // in those twelve columns. The *calc columns are not touched here. So by period, a
        // sumlevel 3 row ends with null in monthstart but 0 in monthstartcalc.
        return ds.updateField("daystart", "case when sumlevel = 0 then daystart else null end")
                .updateField("daydebitamount", "case when sumlevel = 0 then daydebitamount else null end")
                .updateField("daycreditamount", "case when sumlevel = 0 then daycreditamount else null end")
                .updateField("daybalance", "case when sumlevel = 0 then daybalance else null end")
                .updateField("monthstart", "case when sumlevel = 0 then monthstart else null end")
                .updateField("debitamount", "case when sumlevel = 0 then debitamount else null end")
                .updateField("creditamount", "case when sumlevel = 0 then creditamount else null end")
                .updateField("monthbalance", "case when sumlevel = 0 then monthbalance else null end")
                .updateField("yearstart", "case when sumlevel = 0 then yearstart else null end")
                .updateField("yeardebit", "case when sumlevel = 0 then yeardebit else null end")
                .updateField("yearcredit", "case when sumlevel = 0 then yearcredit else null end")
                .updateField("yearbalance", "case when sumlevel = 0 then yearbalance else null end");
    }


    /**
     * Builds the grouping keys. When the time type is by period, the period name comes first,
     * followed by organization name and type. The selected dimension then adds one key: 2 adds
     * bank, 3 account purpose, 4 currency, 5 report bank type, and 1 adds nothing. For example, by
     * period with dimension 2 gives fperiodname, forgname, ftype, fbankname.
     */
    @Override
    protected List<String> getGroupFields(CapitalSumParam param) {
        List<String> groupFields = new ArrayList<>(16);
        // The period name is added before the switch so that it stays the outermost grouping key.
        if (TimeTypeEnum.BYPERIOD.getValue().intValue() == param.getTimeType()){
            groupFields.add("fperiodname");
        }
        switch (param.getSelDimension()) {
            case 1:
                groupFields.addAll(Arrays.asList("forgname", "ftype"));
                break;
            case 2:
                groupFields.addAll(Arrays.asList("forgname", "ftype", "fbankname"));
                break;
            case 3:
                groupFields.addAll(Arrays.asList("forgname", "ftype", "facctpurpose"));
                break;
            case 4:
                groupFields.addAll(Arrays.asList("forgname", "ftype", "fcurrencyname"));
                break;
            case 5:
                groupFields.addAll(Arrays.asList("forgname", "ftype", "frptbanktype"));
                break;
            // Any dimension other than 2 to 5 falls back to the same two keys as dimension 1.
            default:
                groupFields.addAll(Arrays.asList("forgname", "ftype"));
        }
        return groupFields;
    }

    /**
     * Builds the query parameters from the report filter, fills in a default organization type and
     * narrows the chosen organizations by cash management initialization.
     */
    @Override
    protected CapitalSumParam getCapitalSumParam(ReportQueryParam queryParam) {
        CapitalSumParam param = CapitalSumListDataRpt.getCapitalSumParam(queryParam);
        log.info("{}getCapitalSumParam:{}.", LOGTIP, queryParam.getFilter().getString("showsubtotal"));
        // A missing query organization type defaults to the organization type.
        if (param.getQueryOrgType() == null){
            param.setQueryOrgType(QueryTypeEnum.ORG.getValue());
        }

        // The narrowing runs only when a period type is set and at least one organization was
        // chosen; otherwise the organization list is left as CapitalSumListDataRpt built it.
        if (param.getPeriodType() != null && EmptyUtil.isNoEmpty(param.getOrgs())) {
            // 根据期间类型过滤出已做现金管理初始化的组织
            QFilter[] qFilters = new QFilter[]{new QFilter("org", "in", param.getOrgs().stream().map(o -> o.getLong("id")).collect(Collectors.toList())),
                    new QFilter("periodtype", "=", param.getPeriodType().getPkValue())};
            // Reads only the organization id of the initialization records that match both the
            // chosen organizations and the period type's primary key.
            DynamicObjectCollection cmis = QueryServiceHelper.query("cas_cashmgtinit",
                    "org.id", qFilters);
            // An organization can have more than one matching record, so its id can appear more
            // than once in the list used by the in filter below.
            if (EmptyUtil.isNoEmpty(cmis)) {
                List<Long> ids = cmis.stream().map(e -> e.getLong("org.id")).collect(Collectors.toList());
                // The replacement organization rows are reloaded from bos_org and carry only the
                // id field.
                DynamicObjectCollection orgs = QueryServiceHelper.query("bos_org",
                        "id", new QFilter[]{new QFilter("id", "in", ids)});
                param.setOrgs(orgs);
            }else {
                // When no chosen organization is initialized, the list becomes empty rather than
                // staying as chosen.
                param.setOrgs(new DynamicObjectCollection());
            }
        }

        return  param;
    }
}
