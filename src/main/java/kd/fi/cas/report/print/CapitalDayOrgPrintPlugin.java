/*
 * Fills print data for the capital daily report by organization. The filter items of the report
 * query are copied into a name-to-value map, and the data source name then picks the branch. The
 * header source gets one row holding the localized date, report currency name and statistical
 * unit. The body source runs the report query and turns each result row into a printable row whose
 * four amount columns are formatted strings with a currency sign and precision.
 */
package kd.fi.cas.report.print;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.print.dataprovider.ReportDataProvider;
import kd.fi.cas.helper.CasHelper;
import kd.fi.cas.report.capitalreport.report.CapitalDataDay;
import kd.fi.cas.util.EmptyUtil;

/**
 * description: 资金组织日报表打印插件
 *
 */
public class CapitalDayOrgPrintPlugin extends AbstractPrintServicePlugin {

	/**
	 * Original-currency amount columns, read for detail rows; index i pairs with the same index in
	 * reportFiled and with the start, receipt, payment and end output columns.
	 */
	private static final String[] currFiled = new String[] { "yest_original", "income_original", "expend_original",
			"balan_original" };
	private static final String[] reportFiled = new String[] { "yest_report", "income_report", "expend_report",
			"balan_report" };

	@Override
	public void customPrintDataEntities(CustomPrintDataEntitiesArgs e) {
		super.customPrintDataEntities(e);
		List<DynamicObject> dyns = e.getDataEntities();
		ReportDataProvider dataProvider = (ReportDataProvider) e.getSource();
		ReportQueryParam queryParam = dataProvider.getQueryParam();
		int size = queryParam.getFilter().getFilterItems().size();
		// If two filter items share a property name, only the last value is kept.
		Map<String, Object> paramMap = new HashMap<>(size);
		for (FilterItemInfo filterItem : queryParam.getFilter().getFilterItems()) {
			paramMap.put(filterItem.getPropName(), filterItem.getValue());
		}
		DynamicObjectType customDT = new DynamicObjectType();
		// Each call handles one data source, adding either a single header row or one row per
		// query result to the entities list.
		if ("capitaldayhead".equals(e.getDataSourceName())) {// 表头
			customDT.registerProperty("period", String.class, "", false);
			customDT.registerProperty("bdcurrency", String.class, "", false);
			customDT.registerProperty("currorg", String.class, "", false);
			DynamicObject capitalsumhead = new DynamicObject(customDT);
			// 日期
			StringBuilder period = new StringBuilder();
			period.append(ResManager.loadKDString("日期：", "CapitalSumPrintPlugin_9", "fi-cas-report"));
			StringBuilder periodName = new StringBuilder();
			Date datefrom = (Date) paramMap.get("filter_date");
			// The month is printed without a leading zero and the day with two digits; filter_date
			// must be present, because formatting a null date throws.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/dd");
			periodName.append(sdf.format(datefrom));
			period.append(periodName);
			capitalsumhead.set("period", period.toString());
			// 报告币
			StringBuilder bdcurrency = new StringBuilder();
			bdcurrency.append(ResManager.loadKDString("报告币：", "CapitalSumPrintPlugin_1", "fi-cas-report"));
			if (Objects.nonNull(paramMap.get("filter_currency"))) {
				bdcurrency.append(((DynamicObject) paramMap.get("filter_currency")).getString("name"));
			}
			capitalsumhead.set("bdcurrency", bdcurrency.toString());
			// 统计单位
			StringBuilder currorg = new StringBuilder();
			currorg.append(ResManager.loadKDString("统计单位：", "CapitalSumPrintPlugin_2", "fi-cas-report"));
			// filter_currencyunit must be set, since toString is called on it; a value outside the
			// five known codes is printed unchanged.
			String statisticunit = paramMap.get("filter_currencyunit").toString();
			if (StringUtils.equals(statisticunit, "Original")) {
				statisticunit = ResManager.loadKDString("元", "CapitalSumPrintPlugin_3", "fi-cas-report");
			} else if (StringUtils.equals(statisticunit, "Thousand")) {
				statisticunit = ResManager.loadKDString("千元", "CapitalSumPrintPlugin_4", "fi-cas-report");
			} else if (StringUtils.equals(statisticunit, "TenThousand")) {
				statisticunit = ResManager.loadKDString("万元", "CapitalSumPrintPlugin_5", "fi-cas-report");
			} else if (StringUtils.equals(statisticunit, "Million")) {
				statisticunit = ResManager.loadKDString("百万元", "CapitalSumPrintPlugin_6", "fi-cas-report");
			} else if (StringUtils.equals(statisticunit, "Billion")) {
				statisticunit = ResManager.loadKDString("千万元", "CapitalSumPrintPlugin_7", "fi-cas-report");
			}
			currorg.append(statisticunit);
			capitalsumhead.set("currorg", currorg.toString());
			dyns.add(capitalsumhead);
		} else if ("capitaldaybody".equals(e.getDataSourceName())) {// 表体
			customDT.registerProperty("org", String.class, "", false);
			customDT.registerProperty("fundtype", String.class, "", false);
			customDT.registerProperty("account", String.class, "", false);
			customDT.registerProperty("acctpurpose", String.class, "", false);
			customDT.registerProperty("bankno", String.class, "", false);
			customDT.registerProperty("bank", String.class, "", false);
			customDT.registerProperty("startcurr", String.class, "", false);
			customDT.registerProperty("startbdcurr", String.class, "", false);
			customDT.registerProperty("reccurr", String.class, "", false);
			customDT.registerProperty("recbdcurr", String.class, "", false);
			customDT.registerProperty("paycurr", String.class, "", false);
			customDT.registerProperty("paybdcurr", String.class, "", false);
			customDT.registerProperty("endcurr", String.class, "", false);
			customDT.registerProperty("endbdcurr", String.class, "", false);
			// 查询数据
			DataSet dataSet = new CapitalDataDay().query(queryParam, null, false);
			Row row = null;
			DynamicObject capitalsumbody = null;
			// Reused for every row; all four entries are overwritten on each pass before they are
			// copied into the new row object.
			Object[] currValue = new String[currFiled.length];
			Object currObject = null;
			Integer calcPrecision = null;
			String calcCurr = "";
			// With no report currency chosen, summary rows get no sign prefix and no precision, so
			// their amounts keep the decimal's own scale.
			if (Objects.nonNull(paramMap.get("filter_currency"))) {
				calcCurr = ((DynamicObject) paramMap.get("filter_currency")).getString("sign");
				calcPrecision = ((DynamicObject) paramMap.get("filter_currency")).getInt("amtprecision");
			}
			// 取组织本位币和精度
			DynamicObjectCollection currencys = (DynamicObjectCollection) paramMap.get("orgcurrency");
			// 未传入时查询全部币别
			if (EmptyUtil.isEmpty(currencys)) {
				// The maps built next from this collection throw IllegalStateException if any
				// currency id appears twice.
				currencys = QueryServiceHelper.query("bd_currency", "id,sign,amtprecision", null);
			}
			// 转成Map
			Map<Long, String> currencySign = currencys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("sign")));
			Map<Long, Integer> currencyPrecision = currencys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getInt("amtprecision")));

			Integer sumlevel = 0;
			while (dataSet.hasNext()) {
				row = dataSet.next();
				capitalsumbody = new DynamicObject(customDT);
				capitalsumbody.set("org", row.get("company"));
				capitalsumbody.set("fundtype", row.get("capital_type"));
				capitalsumbody.set("account", row.get("account"));
				capitalsumbody.set("acctpurpose", row.get("acctpurpose"));
				capitalsumbody.set("bankno", row.get("accountnumber"));
				capitalsumbody.set("bank", row.get("finorginfo"));
				for (int i = 0; i < currFiled.length; i++) {
					// A sumlevel of 0 marks a detail row, which uses the original-currency columns
					// and its own currency from currencyfield1; any other level uses the
					// report-currency columns and the chosen report currency.
					sumlevel = row.getInteger("sumlevel");
					if (sumlevel == 0) {
						currObject = row.get(currFiled[i]);
					} else {
						currObject = row.get(reportFiled[i]);
					}
					// Empty values, Integer values and zero decimals all print as the plain string
					// "0" with no currency sign; any other value is cast to BigDecimal.
					if (EmptyUtil.isEmpty(currObject)) {
						currObject = "0";
					} else if (currObject instanceof Integer) {
						currObject = "0";
					} else if (((BigDecimal)currObject).compareTo(BigDecimal.ZERO) == 0) {
						currObject = "0";
					} else {
						// Example: a detail row holding 1234.5 in a currency with precision 2 and
						// sign S is passed through CasHelper.formatDecimal and then printed with S
						// in front; a missing precision leaves the decimal unformatted.
						Integer precision = calcPrecision;
						if (sumlevel == 0) {
							precision = currencyPrecision.get(row.get("currencyfield1"));
						}
						if (Objects.nonNull(precision)) {
							currObject = CasHelper.formatDecimal((BigDecimal) currObject, precision);
						}
					}
					if (!"0".equals(currObject)) {
						if (sumlevel == 0) {
							currObject = currencySign.get(row.get("currencyfield1")) + currObject;
						} else {
							currObject = calcCurr + currObject;
						}
					}
					currValue[i] = currObject;
				}
				capitalsumbody.set("startcurr", currValue[0]);
				capitalsumbody.set("reccurr", currValue[1]);
				capitalsumbody.set("paycurr", currValue[2]);
				capitalsumbody.set("endcurr", currValue[3]);
				dyns.add(capitalsumbody);
			}
			if (EmptyUtil.isNoEmpty(dataSet))
				dataSet.close();
		}
	}
}
