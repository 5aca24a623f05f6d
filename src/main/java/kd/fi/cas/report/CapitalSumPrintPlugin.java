/*
 * Builds the print data for a fund summary report: either one header row or one body row per
 * report line, depending on the print data source being filled. customPrintDataEntities first
 * copies the report's filter items into a map by property name, then derives a period or
 * date-range label from them. For the header it writes the period, report currency and unit
 * captions. For the body it runs CapitalDataSum's query and turns eight amount columns per row
 * into display strings. Amounts are formatted and prefixed with a currency sign, and the rows are
 * appended to the framework's entity list.
 */
package kd.fi.cas.report;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import kd.fi.cas.enums.CategoryEnum;
import kd.fi.cas.helper.CasHelper;
import kd.fi.cas.report.capitalreport.report.CapitalDataSum;
import kd.fi.cas.util.EmptyUtil;

/**
 * @Title 资金汇总表打印
 */
public class CapitalSumPrintPlugin extends AbstractPrintServicePlugin {

	@Override
	public void customPrintDataEntities(CustomPrintDataEntitiesArgs args) {

		super.customPrintDataEntities(args);
		// Rows added to this list are what gets printed for the current data source; the method
		// only appends and never clears it.
		List<DynamicObject> dyns = args.getDataEntities();
		ReportDataProvider dataProvider = (ReportDataProvider) args.getSource();
		ReportQueryParam queryParam = dataProvider.getQueryParam();
		// Filter values are keyed by property name, so if two filter items share a name the later
		// one wins.
		int size = queryParam.getFilter().getFilterItems().size();
		Map<String, Object> paramMap = new HashMap<>(size);
		for (FilterItemInfo filterItem : queryParam.getFilter().getFilterItems()) {
			paramMap.put(filterItem.getPropName(), filterItem.getValue());
		}

		StringBuilder periodName = new StringBuilder();
		// The timetype filter must be present, because toString on a missing value throws; "1"
		// means accounting periods, "2" means a date range, and any other value leaves the label
		// empty.
		String timeType = paramMap.get("timetype").toString();
		if (StringUtils.equals(timeType, "1")) {
			DynamicObject periodfrom = (DynamicObject) paramMap.get("periodfrom");
			DynamicObject periodto = (DynamicObject) paramMap.get("periodto");
			periodName.append(periodfrom.getString("name"));
			periodName.append("-");
			periodName.append(periodto.getString("name"));
		} else if (StringUtils.equals(timeType, "2")) {
			Date datefrom = (Date) paramMap.get("datefrom");
			Date dateto = (Date) paramMap.get("dateto");
			// Month is written without padding and day with padding, and the two dates go on
			// separate lines around the dash so the range can wrap in a narrow cell.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/dd");
			periodName.append(sdf.format(datefrom));
			periodName.append("\n-\n");
			periodName.append(sdf.format(dateto));
		}

		// 自定义打印数据类型
		DynamicObjectType customDT = new DynamicObjectType();

		// Each data source name gets its own set of string properties; a source other than these
		// two adds no rows.
		if ("capitalsumhead".equals(args.getDataSourceName())) {

			customDT.registerProperty("period", String.class, "", false);
			customDT.registerProperty("bdcurrency", String.class, "", false);
			customDT.registerProperty("currorg", String.class, "", false);

			DynamicObject capitalsumhead = new DynamicObject(customDT);
			StringBuilder period = new StringBuilder();
			if (StringUtils.equals(timeType, "1")) {
				period.append(ResManager.loadKDString("期间：", "CapitalSumPrintPlugin_0", "fi-cas-report"));
			} else {
				period.append(ResManager.loadKDString("日期：", "CapitalSumPrintPlugin_9", "fi-cas-report"));
			}
			period.append(periodName);
			capitalsumhead.set("period", period.toString());

			StringBuilder bdcurrency = new StringBuilder();
			bdcurrency.append(ResManager.loadKDString("报告币：", "CapitalSumPrintPlugin_1", "fi-cas-report"));
			// The report currency's display name comes from the calccurrency filter object, which
			// must be set.
			bdcurrency.append(((DynamicObject) paramMap.get("calccurrency")).getString("name"));
			capitalsumhead.set("bdcurrency", bdcurrency.toString());

			StringBuilder currorg = new StringBuilder();
			currorg.append(ResManager.loadKDString("统计单位：", "CapitalSumPrintPlugin_2", "fi-cas-report"));
			// The unit divisor is stored as a string and mapped to its caption, for example
			// "10000" becomes the ten-thousand-yuan caption; a value outside the six listed is
			// printed as the raw number.
			String statisticunit = paramMap.get("statisticunit").toString();
			if (StringUtils.equals(statisticunit, "1")) {
				statisticunit = ResManager.loadKDString("元", "CapitalSumPrintPlugin_3", "fi-cas-report");
			} else if (StringUtils.equals(statisticunit, "1000")) {
				statisticunit = ResManager.loadKDString("千元", "CapitalSumPrintPlugin_4", "fi-cas-report");
			} else if (StringUtils.equals(statisticunit, "10000")) {
				statisticunit = ResManager.loadKDString("万元", "CapitalSumPrintPlugin_5", "fi-cas-report");
			} else if (StringUtils.equals(statisticunit, "1000000")) {
				statisticunit = ResManager.loadKDString("百万元", "CapitalSumPrintPlugin_6", "fi-cas-report");
			} else if (StringUtils.equals(statisticunit, "10000000")) {
				statisticunit = ResManager.loadKDString("千万元", "CapitalSumPrintPlugin_7", "fi-cas-report");
			} else if (StringUtils.equals(statisticunit, "100000000")) {
				statisticunit = ResManager.loadKDString("亿元", "CapitalSumPrintPlugin_8", "fi-cas-report");
			}

			currorg.append(statisticunit);
			capitalsumhead.set("currorg", currorg.toString());

			dyns.add(capitalsumhead);
		} else if ("capitalsumbody".equals(args.getDataSourceName())) {

			customDT.registerProperty("period", String.class, "", false);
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

			// The body reruns the report query with the same parameters, so printed rows match
			// what the report itself computes.
			DataSet dataSet = new CapitalDataSum().query(queryParam, null, false);
			Row row = null;
			DynamicObject capitalsumbody = null;

			String[] currFiled = null;
			StringBuilder periodNameFiled = new StringBuilder();
			if (StringUtils.equals(timeType, "1")) {
				// 按期间取月度金额字段
				currFiled = CURR_FILED;
			} else {
				// 按日期取日金额字段，并补充期间名称列
				currFiled = CALC_FILED;
				// In date mode the query result is given a constant periodname column holding the
				// quoted label, for example '<from>\n-\n<to>', so row.get("periodname") works in
				// both modes; in period mode that column must come from the query itself.
				dataSet = dataSet.addField(periodNameFiled.append("'").append(periodName).append("'").toString(),
						"periodname");
			}

			// There are eight slots, one per amount column, filled as strings by the loop below.
			Object[] currValue = new String[currFiled.length];
			Object currObject = null;

			// The category filter holds a numeric string; a null or non-numeric value makes
			// Integer.valueOf throw.
			Integer category = Integer.valueOf((String) paramMap.get("category"));

			String description = "";
			String calcCurr = ((DynamicObject) paramMap.get("calccurrency")).getString("sign");
			Integer calcPrecision = ((DynamicObject) paramMap.get("calccurrency")).getInt("amtprecision");
			DynamicObjectCollection currencys = (DynamicObjectCollection) paramMap.get("currency");
			// With no currency filter, every currency in the base table is loaded so that the sign
			// and precision lookups still cover every row.
			if (EmptyUtil.isEmpty(currencys)) {
				currencys = QueryServiceHelper.query("bd_currency", "id,sign,amtprecision", null);
			}

			// Collectors.toMap throws on a duplicate id, so the currency collection must hold each
			// currency once.
			Map<Long, String> currencySign = currencys.stream()
					.collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("sign")));
			Map<Long, Integer> currencyPrecision = currencys.stream()
					.collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getInt("amtprecision")));

			while (dataSet.hasNext()) {
				row = dataSet.next();

				capitalsumbody = new DynamicObject(customDT);
				capitalsumbody.set("period", row.get("periodname"));
				capitalsumbody.set("org", row.get("orgname"));
				// 资金类型
				if (CategoryEnum.CASHANDBANK.getValue().compareTo(category) == 0) {
					capitalsumbody.set("fundtype", row.get("capitaltype"));
				} else if (CategoryEnum.CASH.getValue().compareTo(category) == 0) {
					description = (String) row.get("accountnumber");
					if (StringUtils.equals(ResManager.loadKDString("合计", "CapitalDayDataListPlugin_10", "fi-cas-report"),
							description)) {
						capitalsumbody.set("fundtype", description);
					}
				}
				// 银行账户
				capitalsumbody.set("account", row.get("accountbank"));
				// Purpose, card number and bank are filled for every category except pure cash;
				// for cash they keep the empty default.
				if (CategoryEnum.CASH.getValue().compareTo(category) != 0) {
					// 账户用途
					capitalsumbody.set("acctpurpose", row.get("acctpurpose"));
					// 银行卡号
					capitalsumbody.set("bankno", row.get("accountnumber"));
					// 开户银行
					capitalsumbody.set("bank", row.get("bankid"));
				}

				// 金额字段：偶数位为原币，奇数位为报告币
				for (int i = 0; i < currFiled.length; i++) {
					// Even indexes hold amounts in the original currency and odd indexes hold the
					// report-currency equivalent, which decides both the precision and the sign
					// used below.
					currObject = row.get(currFiled[i]);

					if (EmptyUtil.isEmpty(currObject)) {
						currObject = "0";
					} else {
						// An Integer value, a null or empty value, or a BigDecimal equal to zero
						// all print as a bare "0"; any other type is assumed to be a BigDecimal by
						// the cast.
						if (currObject instanceof Integer) {
							currObject = "0";
						} else if (((BigDecimal) currObject).compareTo(BigDecimal.ZERO) == 0) {
							currObject = "0";
						} else {
							// Report-currency amounts use the report currency's precision, while
							// original amounts use their own currency's precision, looked up by
							// the row's currencyid.
							Integer precision = calcPrecision;
							if (i % 2 == 0) {
								precision = currencyPrecision.get(row.get("currencyid"));
							}
							currObject = CasHelper.formatDecimal((BigDecimal) currObject, precision);
						}
					}

					// Only non-zero amounts get a sign prefix, for example a receipt of 1200.5 at
					// index 2 becomes the row currency's sign followed by the formatted number,
					// while zero stays "0".
					if (!"0".equals(currObject)) {
						if (i % 2 == 0) {
							currObject = currencySign.get(row.get("currencyid")) + currObject;
						} else {
							currObject = calcCurr + currObject;
						}
					}
					currValue[i] = currObject;
				}

				// The slot order follows the field arrays: opening, receipts, payments and closing
				// balance, each as an original and report-currency pair.
				capitalsumbody.set("startcurr", currValue[0]);
				capitalsumbody.set("startbdcurr", currValue[1]);
				capitalsumbody.set("reccurr", currValue[2]);
				capitalsumbody.set("recbdcurr", currValue[3]);
				capitalsumbody.set("paycurr", currValue[4]);
				capitalsumbody.set("paybdcurr", currValue[5]);
				capitalsumbody.set("endcurr", currValue[6]);
				capitalsumbody.set("endbdcurr", currValue[7]);
				dyns.add(capitalsumbody);
			}
			// The dataset is closed once fully read, to release its resources.
			if (EmptyUtil.isNoEmpty(dataSet)) {
				dataSet.close();
			}
		}

	}

	/**
	 * Monthly amount columns are read when the report runs by accounting period.
	 */
	private static final String[] CURR_FILED = new String[] { "monthstart", "monthstartcalc", "debitamount",
			"debitamountcalc", "creditamount", "creditamountcalc", "monthbalance", "monthbalancecalc" };

	/**
	 * Daily amount columns are read when the report runs by date range.
	 */
	private static final String[] CALC_FILED = new String[] { "daystart", "daystartcalc", "daydebitamount",
			"daydebitamountcalc", "daycreditamount", "daycreditamountcalc", "daybalance", "daybalancecalc" };

}
