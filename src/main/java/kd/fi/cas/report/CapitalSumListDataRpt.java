/*
 * Builds the capital daily and monthly summary report and the inputs its queries need. query hands
 * the report's query parameter to a new CapitalDataSum and returns the DataSet it builds.
 * getCapitalSumParam reads the report filter into a CapitalSumParam and returns null when, in
 * by-period mode, the end period is earlier than the start period. qFilterAccs takes a
 * CapitalSumParam of that kind and turns it into bank-account query filters on currency,
 * organization, virtual-account status and, optionally, the chosen account ids.
 */
package kd.fi.cas.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.business.helper.VisibleVirtualAcctHelper;
import kd.fi.cas.helper.AccountBankHelper;
import kd.fi.cas.helper.OrgHelper;
import kd.fi.cas.helper.PeriodHelper;
import kd.fi.cas.enums.TimeTypeEnum;
import kd.fi.cas.report.capitalreport.report.CapitalDataSum;
import kd.fi.cas.util.EmptyUtil;

/**
 * 资金日报月报汇总表报表插件
 */
public class CapitalSumListDataRpt extends AbstractReportListDataPlugin {

	private static final Log logger = LogFactory.getLog(CapitalSumListDataRpt.class);

	/**
	 * Creates a new CapitalDataSum on each call and passes the query parameter and extra object
	 * through unchanged, with false as the third argument.
	 */
	@Override
	public DataSet query(ReportQueryParam queryParam, Object object) throws Throwable {
		return new CapitalDataSum().query(queryParam,object, false);
	}

	
	/**
	 * 过滤银行账户
	 */
	public static List<QFilter> qFilterAccs(CapitalSumParam param,Long orgId) {
		// The list always gets the currency, organization and notVirtualAcctQf filters, and gets
		// an account-id filter only when accounts were chosen.
		List<QFilter> filters = new ArrayList<>(10);
		QFilter filter;
		// 组织
		List<Long> orgList = OrgHelper.getIdList(param.getOrgs());
		//币种
		filter = new QFilter("currency", "in", OrgHelper.getIdList(param.getCurrencys()));
		// Currencies come from param.getCurrencys(). When getCapitalSumParam built the param, this
		// holds every bd_currency row if the user picked none.
		filters.add(filter);
		// A non-null orgId narrows the filter to that single organization; a null orgId uses every
		// organization selected in the param.
		if(orgId == null) {
			filters.add(AccountBankHelper.getAccountBankFilterByOrg(orgList));
		}else {
			filters.add(AccountBankHelper.getAccountBankFilterByOrg(orgId));
		}
		
		// Added on every call, whatever the orgId.
		filters.add(VisibleVirtualAcctHelper.notVirtualAcctQf());
		//银行账户
		DynamicObjectCollection accts = param.getBankaccounts();
		// A null or empty selection adds no id filter, so every account passing the other filters
		// is kept. Picking two accounts with ids 11 and 12 adds "id in (11, 12)".
		if (accts != null && accts.size() > 0) {
			QFilter qFilter = new QFilter("id", "in", accts.stream().map(o -> o.getLong("id")).toArray());
			filters.add(qFilter);
		}
		return filters;
	}

	
	/**
	 * Reads each filter item once into a new CapitalSumParam. It returns null instead of a param
	 * when the period range is reversed, so callers must check for null before use.
	 */
	public static CapitalSumParam getCapitalSumParam(ReportQueryParam queryParam) {
		FilterInfo filterInfo = queryParam.getFilter();
		CapitalSumParam param = new CapitalSumParam();
		//公司
		DynamicObjectCollection orgs = filterInfo.getDynamicObjectCollection("org");
		// 是否统计小计
		param.setShowsubtotal(filterInfo.getBoolean("showsubtotal"));
		// 设置默认值
		param.setDefaulttime(filterInfo.getBoolean("defaulttime"));
		// 汇率日期
		param.setExchangedate(filterInfo.getDate("exchangedate"));
		// 资金组织类型
		param.setBanktypes(filterInfo.getDynamicObjectCollection("banktype"));
		// 数据来源
		param.setDatasource(filterInfo.getInt("datasource"));
		//资金账户
		param.setAccountcashs(filterInfo.getDynamicObjectCollection("filter_accountcash"));
		// 银行账号
		param.setBankaccounts(filterInfo.getDynamicObjectCollection("filter_bankaccountnumber"));
		//汇总类型
		int category = filterInfo.getInt("category");
		//开始日期-日期
		Date dateFrom = filterInfo.getDate("datefrom");
		Date dateTo = filterInfo.getDate("dateto");
		int timeType = filterInfo.getInt("timetype");

		// 其他过滤条件
		DynamicObjectCollection banks = filterInfo.getDynamicObjectCollection("bank");
		DynamicObjectCollection accountPropertys = filterInfo.getDynamicObjectCollection("accountproperty");
		DynamicObjectCollection currencys = filterInfo.getDynamicObjectCollection("currency");
		// With no currency chosen, all bd_currency ids are loaded. The currency "in" filter then
		// covers every currency instead of being empty.
		if(EmptyUtil.isEmpty(currencys)) {
			currencys = QueryServiceHelper.query("bd_currency", "id", null);
		}

		// 其他设置
		int selDimension = filterInfo.getInt("seldimension");
		String statisticUnit = filterInfo.getString("statisticunit");
		DynamicObject exrateTable = filterInfo.getDynamicObject("exratetable");
		DynamicObject calcCurrency = filterInfo.getDynamicObject("calccurrency");
		boolean notShowZero = filterInfo.getBoolean("notshowzero");
		boolean showCloseAcct = filterInfo.getBoolean("showcloseacct");

		// Organizations are stored as the selected collection; qFilterAccs turns them into an id
		// list through OrgHelper.getIdList.
		param.setOrgs(orgs);
		// 汇总类型
		param.setCategory(category);
		//日期类型
		param.setTimeType(timeType);

		// Period type and the from and to periods are set only by period. In date
		// mode they stay null, while the dates are set in both modes.
		if(param.getTimeType() == TimeTypeEnum.BYPERIOD.getValue()) {
			//期间类型
			DynamicObject prdType = filterInfo.getDynamicObject("periodtype");
			//期间-期间
			DynamicObject prdFrom = filterInfo.getDynamicObject("periodfrom");
			DynamicObject prdTo = filterInfo.getDynamicObject("periodto");
			//结束期间早于开始期间时不返回参数
			if(PeriodHelper.before(prdTo, prdFrom)) {
				// Exits before any period or date field is stored, so no partly filled param ever
				// leaves this method.
				return null;
			}
			param.setPeriodType(prdType);
			param.setPeriodFrom(prdFrom);
			param.setPeriodTo(prdTo);
		}
		param.setDateFrom(dateFrom);
		param.setDateTo(dateTo);
		
		// 其他过滤
		param.setBanks(banks);
		param.setAccountPropertys(accountPropertys);
		// May be the full bd_currency query result set above, not the user's selection.
		param.setCurrencys(currencys);

		// 其他设置
		param.setSelDimension(selDimension);
		param.setStatisticUnit(statisticUnit);
		param.setExrateTable(exrateTable);
		param.setCalcCurrency(calcCurrency);
		param.setNotShowZero(notShowZero);
		param.setShowCloseAcct(showCloseAcct);

		// Every setter above has run by this point, including the by-period fields when that mode
		// is chosen.
		return param;
	}
}
