/*
 * Data plugin for the daily capital light-analysis report: getColumnItems declares the output
 * columns, and getDataSet passes the filter parameter map to CapitalDataDayQing, whose DataSet is
 * returned as the report data. Text columns come first (organization, capital type, bank, account
 * details, currency), followed by pairs of original-currency and report-currency amounts for
 * previous balance, income, expense and closing balance. initOrgFilter and getAcctFilter build
 * query filters from organization ids.
 */
package kd.fi.cas.report.qing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.cas.business.helper.VisibleVirtualAcctHelper;
import kd.fi.cas.helper.AccountBankHelper;
import kd.fi.cas.report.capitalreport.qing.CapitalDataDayQing;

public class CapitalDayQingAnlsPlugin extends AbstractQingAnlsDataPlugin{

    private static final Log logger = LogFactory.getLog(CapitalDayQingAnlsPlugin.class);
    
	/**
	 * Each entry is {field key, localized caption, Qing field type number, flag}, and every entry
	 * passes false as the flag. The LinkedList keeps insertion order, so the eight text columns
	 * come before the eight numeric ones.
	 */
	@Override
	protected List<Object[]> getColumnItems() {
		boolean isFalse = false;
		List<Object[]> field = new LinkedList<>();
		field.add(new Object[] { "company",ResManager.loadKDString("资金组织","CapitalDayQingAnlsPlugin_0",
                    "fi-cas-report"), QingFieldType.String.toNumber(), isFalse });

		field.add(new Object[] { "capital_type",ResManager.loadKDString("资金类别","CapitalDayQingAnlsPlugin_1",
                    "fi-cas-report"), QingFieldType.String.toNumber(), isFalse });
		field.add(new Object[] { "finorginfo",ResManager.loadKDString("开户行","CapitalDayQingAnlsPlugin_2",
                    "fi-cas-report"), QingFieldType.String.toNumber(), isFalse });
		field.add(new Object[] { "account",ResManager.loadKDString("账户简称","CapitalDayQingAnlsPlugin_3",
                    "fi-cas-report"), QingFieldType.String.toNumber(), isFalse });
		field.add(new Object[] { "acctnumber",ResManager.loadKDString("账号","CapitalDayQingAnlsPlugin_21",
                    "fi-cas-report"), QingFieldType.String.toNumber(), isFalse });
		field.add(new Object[] { "acctname",ResManager.loadKDString("账户名称","CapitalDayQingAnlsPlugin_19",
                    "fi-cas-report"), QingFieldType.String.toNumber(), isFalse });
		field.add(new Object[] { "acctusege",ResManager.loadKDString("账户用途","CapitalDayQingAnlsPlugin_20",
                    "fi-cas-report"), QingFieldType.String.toNumber(), isFalse });
		field.add(new Object[] { "currency",ResManager.loadKDString("币种","CapitalDayQingAnlsPlugin_18",
                    "fi-cas-report"), QingFieldType.String.toNumber(), isFalse });
		
		// The amounts come in pairs: the original-currency value first, then the same figure in
		// the report currency.
		field.add(new Object[] { "yest_original",ResManager.loadKDString("上日余额-原币","CapitalDayQingAnlsPlugin_4",
                    "fi-cas-report"), QingFieldType.Number.toNumber(), isFalse });

		field.add(new Object[] { "yest_report",ResManager.loadKDString("上日余额-报告币","CapitalDayQingAnlsPlugin_5",
                    "fi-cas-report"), QingFieldType.Number.toNumber(), isFalse });
		field.add(new Object[] { "income_original",ResManager.loadKDString("本日收入-原币","CapitalDayQingAnlsPlugin_6",
                    "fi-cas-report"), QingFieldType.Number.toNumber(), isFalse });

		field.add(new Object[] { "income_report",ResManager.loadKDString("本日收入-报告币","CapitalDayQingAnlsPlugin_7",
                    "fi-cas-report"), QingFieldType.Number.toNumber(), isFalse });

		field.add(new Object[] { "expend_original",ResManager.loadKDString("本日支出-原币","CapitalDayQingAnlsPlugin_8",
                    "fi-cas-report"), QingFieldType.Number.toNumber(), isFalse });
		field.add(new Object[] { "expend_report",ResManager.loadKDString("本日支出-报告币","CapitalDayQingAnlsPlugin_9",
                    "fi-cas-report"), QingFieldType.Number.toNumber(), isFalse });

		field.add(new Object[] { "balan_original",ResManager.loadKDString("本日余额-原币","CapitalDayQingAnlsPlugin_10",
                    "fi-cas-report"), QingFieldType.Number.toNumber(), isFalse });

		field.add(new Object[] { "balan_report",ResManager.loadKDString("本日余额-报告币","CapitalDayQingAnlsPlugin_11",
                    "fi-cas-report"), QingFieldType.Number.toNumber(), isFalse });
		
		return field;
	}

	/**
	 * Same combination as in the list plugin: the org-based bank account filter plus the
	 * virtual-account exclusion, returned as a two-element array.
	 */
	protected QFilter[] getAcctFilter(List<Long> orgPks) {
        //按组织过滤银行账户
        QFilter[] accountFilter = new QFilter[]{AccountBankHelper.getAccountBankFilterByOrg(orgPks)};

        //排除虚拟账户
        ArrayList<QFilter> qFilterArrayList = new ArrayList<>(2);
        Collections.addAll(qFilterArrayList, accountFilter);
        qFilterArrayList.add(VisibleVirtualAcctHelper.notVirtualAcctQf());
        accountFilter = qFilterArrayList.toArray(new QFilter[qFilterArrayList.size()]);
        return accountFilter;
    }
	
	
	/**
	 * Builds an org.id in-filter directly from the filter_company entry of the map, so that entry
	 * must already hold an id collection, such as the string list initOtherQueryParam puts there.
	 */
	public static QFilter initOrgFilter(Map<String, Object> paramMap)
	  {
	    return new QFilter("org.id", "in", paramMap.get("filter_company"));
	  }
	
	 /**
	  * Logs the start of the query, then hands the whole query to a new CapitalDataDayQing
	  * instance with the parameter map unchanged.
	  */
	 @Override
	 protected DataSet getDataSet(Map<String, Object> paramMap) {
		 logger.info("CapitalDayQingAnlsPlugin.query_begin");
		 return new CapitalDataDayQing().query(paramMap);
	  }
	 
}
