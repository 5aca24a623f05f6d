/*
 * Supplies custom print data for the capital summary report's two print data sources,
 * "capitalsumhead" and "capitalsumbody". It first copies the report filter items into a map keyed
 * by property name and builds a period label from either the period names or the formatted dates.
 * For the head source it adds one object holding the period, reporting-currency and statistic-unit
 * labels. For the body source it runs CapitalDataSum again and turns each row into a string-valued
 * object. Detail rows (sumlevel 0) take original-currency fields, precision and sign; summary rows
 * take the calculated fields with the reporting currency's precision and sign. The DataSet is
 * closed after the rows are read.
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

public class CapitalSumOrgPrintPlugin extends AbstractPrintServicePlugin {

	@Override
	public void customPrintDataEntities(CustomPrintDataEntitiesArgs e) {
		// The parent runs first. New objects are then appended to the list returned by
		// e.getDataEntities(), which is changed in place.
		super.customPrintDataEntities(e);
		
		List<DynamicObject> dyns = e.getDataEntities();
		// The cast assumes the print source is a ReportDataProvider; any other source throws
		// ClassCastException here.
		ReportDataProvider dataProvider = (ReportDataProvider) e.getSource();
		ReportQueryParam queryParam = dataProvider.getQueryParam();
	
		int size = queryParam.getFilter().getFilterItems().size();
		
		// If a property name appears in more than one filter item, the later value replaces the
		// earlier one.
		Map<String,Object> paramMap = new HashMap<>(size);
		for(FilterItemInfo filterItem : queryParam.getFilter().getFilterItems()) {
			paramMap.put(filterItem.getPropName(), filterItem.getValue());
		}
		
		StringBuilder periodName = new StringBuilder();
		
		//(1-期间，2--日期)
		String timeType = paramMap.get("timetype").toString();
		// timetype "1" means period and "2" means date. Any other value leaves periodName empty.
		// The timetype item must be present, because its value is read with toString().
		if(StringUtils.equals(timeType, "1")) {
			//期间
			DynamicObject periodfrom  = (DynamicObject) paramMap.get("periodfrom");
			DynamicObject periodto  = (DynamicObject) paramMap.get("periodto");
			// Gives "<from period name>-<to period name>".
			periodName.append(periodfrom.getString("name"));
			periodName.append("-");
			periodName.append(periodto.getString("name"));
		}else if(StringUtils.equals(timeType, "2")) {
			//日期
			Date datefrom  = (Date) paramMap.get("datefrom");
			Date dateto  = (Date) paramMap.get("dateto");
			// The pattern prints the month without a leading zero and the day with two digits. The
			// "\n-\n" separator puts each date on its own line.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/dd");
			periodName.append(sdf.format(datefrom));
			periodName.append("\n-\n");
			periodName.append(sdf.format(dateto));
		}
		
		//动态实体类型
		DynamicObjectType customDT = new DynamicObjectType();
		
		//表头：过滤条件
		if("capitalsumhead".equals(e.getDataSourceName())) {
			// Every printed property is registered as a String with an empty default, so every
			// value set below is text.
			customDT.registerProperty("period", String.class,"",false);
			customDT.registerProperty("bdcurrency", String.class,"",false);
			customDT.registerProperty("currorg", String.class,"",false);
			DynamicObject capitalsumhead = new DynamicObject(customDT);
			
			//日期
			StringBuilder period = new StringBuilder();
			// Only "1" gets the period prefix; every other timetype value, including an unknown
			// one, gets the date prefix.
			if(StringUtils.equals(timeType, "1")) {
				period.append(ResManager.loadKDString("期间：", "CapitalSumPrintPlugin_0", "fi-cas-report"));
			}else {
				period.append(ResManager.loadKDString("日期：", "CapitalSumPrintPlugin_9", "fi-cas-report"));
			}
			period.append(periodName);
			capitalsumhead.set("period", period.toString());
			
			//报告币
			StringBuilder bdcurrency = new StringBuilder();
			bdcurrency.append(ResManager.loadKDString("报告币：", "CapitalSumPrintPlugin_1", "fi-cas-report"));
			// The calccurrency filter item must hold a currency object; its name is used as the
			// reporting-currency label.
			bdcurrency.append(((DynamicObject)paramMap.get("calccurrency")).getString("name"));
			capitalsumhead.set("bdcurrency", bdcurrency.toString());
			
			//统计单位
			StringBuilder currorg = new StringBuilder();
			currorg.append(ResManager.loadKDString("统计单位：", "CapitalSumPrintPlugin_2", "fi-cas-report"));
			String statisticunit = paramMap.get("statisticunit").toString();
			// Maps the unit divisor to its localized label, for example "10000" becomes the label
			// loaded for CapitalSumPrintPlugin_5. A value not listed here is printed as-is.
			if(StringUtils.equals(statisticunit, "1")) {
				statisticunit = ResManager.loadKDString("元", "CapitalSumPrintPlugin_3", "fi-cas-report");
			}else if(StringUtils.equals(statisticunit, "1000")) {
				statisticunit = ResManager.loadKDString("千元", "CapitalSumPrintPlugin_4", "fi-cas-report");
			}else if(StringUtils.equals(statisticunit, "10000")) {
				statisticunit = ResManager.loadKDString("万元", "CapitalSumPrintPlugin_5", "fi-cas-report");
			}else if(StringUtils.equals(statisticunit, "1000000")) {
				statisticunit = ResManager.loadKDString("百万元", "CapitalSumPrintPlugin_6", "fi-cas-report");
			}else if(StringUtils.equals(statisticunit, "10000000")) {
				statisticunit = ResManager.loadKDString("千万元", "CapitalSumPrintPlugin_7", "fi-cas-report");
			}else if(StringUtils.equals(statisticunit, "100000000")) {
				statisticunit = ResManager.loadKDString("亿元", "CapitalSumPrintPlugin_8", "fi-cas-report");
			}
			currorg.append(statisticunit);
			capitalsumhead.set("currorg", currorg.toString());
			// The head source gets exactly one object.
			dyns.add(capitalsumhead);
		}else if("capitalsumbody".equals(e.getDataSourceName())) {
			//表体明细
			
			customDT.registerProperty("period", String.class,"",false);
			customDT.registerProperty("org", String.class,"",false);
			customDT.registerProperty("fundtype", String.class,"",false);
			customDT.registerProperty("account", String.class,"",false);
			customDT.registerProperty("acctpurpose", String.class,"",false);
			customDT.registerProperty("bankno", String.class,"",false);
			customDT.registerProperty("bank", String.class,"",false);
			customDT.registerProperty("startcurr", String.class,"",false);
			customDT.registerProperty("startbdcurr", String.class,"",false);
			customDT.registerProperty("reccurr", String.class,"",false);
			customDT.registerProperty("recbdcurr", String.class,"",false);
			customDT.registerProperty("paycurr", String.class,"",false);
			customDT.registerProperty("paybdcurr", String.class,"",false);
			customDT.registerProperty("endcurr", String.class,"",false);
			customDT.registerProperty("endbdcurr", String.class,"",false);
			
			CapitalDataSum capitalDataSum = new CapitalDataSum();
			// Rebuilds the same data the report shows from the print's own query parameter, with a
			// null extra object.
			DataSet dataSet   = capitalDataSum.query(queryParam,null, false);
			Row row = null;
			DynamicObject capitalsumbody = null;
			String[] currFiled = null;
			String[] calcFiled = null;
			StringBuilder periodNameFiled = new StringBuilder();
			// Period mode reads month fields and date mode reads day fields. Each mode has a
			// second, index-matched array of calculated fields used for summary rows.
			if(StringUtils.equals(timeType, "1")) {
				//期间
				currFiled = CURR_FILED;
				calcFiled = CURR_FILED_CALC;
			}else {
				//日期
				currFiled = CALC_FILED;
				calcFiled = CALC_FILED_CALC;
				// The label is wrapped in single quotes so addField takes it as a string constant
				// in a new periodname column. In period mode periodname must already be a column
				// of the query result, because row.get("periodname") is read in both modes.
				dataSet = dataSet.addField(periodNameFiled.append("'").append(periodName).append("'").toString(), "periodname");
			}
			// One four-slot array is reused for every row; each slot is overwritten before the
			// row's object is filled.
			Object[] currValue = new String[currFiled.length];
			Object currObject = null;
			// The category filter value is stored as a String and parsed here; a non-numeric value
			// throws NumberFormatException.
			Integer category = Integer.valueOf((String)paramMap.get("category"));
			String description = "";
			// The reporting currency's sign and precision apply only to summary rows, where
			// sumlevel is not 0.
			String calcCurr = ((DynamicObject)paramMap.get("calccurrency")).getString("sign");
			Integer calcPrecision = ((DynamicObject)paramMap.get("calccurrency")).getInt("amtprecision");
			//币种查询
			DynamicObjectCollection currencys = (DynamicObjectCollection) paramMap.get("currency");
			if(EmptyUtil.isEmpty(currencys)) {
				// When no currency filter was set, all currencies are loaded with the id, sign and
				// amtprecision fields the maps below need.
				currencys = QueryServiceHelper.query("bd_currency", "id,sign,amtprecision", null);
			}
			//币符号
			Map<Long, String> currencySign = currencys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("sign")));
			//币种精度
			Map<Long, Integer> currencyPrecision = currencys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getInt("amtprecision")));	
			// Holds the current row's level; 0 marks a detail row and any other value a summary
			// row.
			Integer sumlevel = 0;
			while(dataSet.hasNext()) {
				row = dataSet.next();
				capitalsumbody = new DynamicObject(customDT);
				capitalsumbody.set("period", row.get("periodname"));
				capitalsumbody.set("org", row.get("orgname"));
				//汇总类型
				if(CategoryEnum.CASHANDBANK.getValue().compareTo(category) != 0 && CategoryEnum.CASH.getValue().compareTo(category) == 0) {
					// Only reached when category equals CASH. The account number of the cash total
					// row is then kept so the fund-type column below can show the total label.
					description = (String) row.get("accountnumber");
				}
				
				//现金
				if(CategoryEnum.CASH.getValue().compareTo(category) != 0) {
					//账户用途
					capitalsumbody.set("acctpurpose", row.get("acctpurpose"));
					//银行账号
					capitalsumbody.set("bankno", row.get("accountnumber"));
					//开户银行
					capitalsumbody.set("bank", row.get("bankid"));
				}

				//数值处理
				for(int i = 0 ; i < currFiled.length ; i++) {
					// Example: in period mode a detail row reads monthstart, while a summary row
					// reads monthstartcalc at the same index.
					sumlevel = row.getInteger("sumlevel");
					if(sumlevel.intValue() == 0) {
						 currObject = row.get(currFiled[i]);
					}else {
						currObject = row.get(calcFiled[i]);
					}
					//金额格式化
					if(!EmptyUtil.isEmpty(currObject)) {
						// An Integer amount is always shown as "0"; any other non-empty value is
						// cast to BigDecimal.
						if(currObject instanceof Integer) {
							currObject = "0";
						}else {
							// Zero becomes "0" regardless of scale, so 0.00 is printed without a
							// currency sign.
							if(((BigDecimal)currObject).compareTo(BigDecimal.ZERO)==0) {
								currObject = "0";
							}else {
								// Starts from the reporting-currency precision and switches to the
								// row currency's precision only for detail rows.
								Integer precision = calcPrecision;
								if(sumlevel.intValue() == 0) {
									precision = currencyPrecision.get(row.get("currencyid"));
								}
								currObject = CasHelper.formatDecimal((BigDecimal)currObject,precision);
							}
						}
					}else {
						currObject = "0";
					}
					//添加所属币种
					if(!"0".equals(currObject)) {
						if(sumlevel.intValue() == 0) {
							currObject = currencySign.get(row.get("currencyid")) + currObject;
						}else {
							currObject = calcCurr + currObject;
						}
					}
					
					//设置值对象
					currValue[i] = currObject;
				}
				
				//银行账号
				capitalsumbody.set("bankno", row.get("accountnumber"));
				//资金类型（现金的合计行保留合计）
				capitalsumbody.set("fundtype", StringUtils.equals(ResManager.loadKDString("合计","CapitalDayDataListPlugin_10","fi-cas-report"),description) ? description : row.get("capitaltype"));
				//账户
				if(row.get("accountbank") != null) {
					// The accountbank value is used when present; acctname is the fallback when
					// accountbank is null.
					capitalsumbody.set("account", row.get("accountbank"));
				}else {
					capitalsumbody.set("account", row.get("acctname"));
				}
				
				//期初、收入、支出、期末
				capitalsumbody.set("startcurr", currValue[0]);
				capitalsumbody.set("reccurr", currValue[1]);
				capitalsumbody.set("paycurr", currValue[2]);
				capitalsumbody.set("endcurr", currValue[3]);
				dyns.add(capitalsumbody);
			}
			
			// The DataSet is closed only after every row has been read into print objects.
			if(EmptyUtil.isNoEmpty(dataSet)) {
				dataSet.close();
			}
		}
	}
	
	
	//期间-原币
	private static  final String[] CURR_FILED = new String[] {"monthstart","debitamount","creditamount","monthbalance"};
	/**
	 * Field names for period mode, summary rows; index i pairs with CURR_FILED[i] and with
	 * currValue[i].
	 */
	private static  final String[] CURR_FILED_CALC = new String[] {"monthstartcalc","debitamountcalc","creditamountcalc","monthbalancecalc"};
	//日期
	private static  final String[] CALC_FILED = new String[] {"daystart","daydebitamount","daycreditamount","daybalance"};
	/**
	 * Field names for date mode, summary rows; index i pairs with CALC_FILED[i], in the same
	 * start, debit, credit, end order.
	 */
	private static  final String[] CALC_FILED_CALC = new String[] {"daystartcalc","daydebitamountcalc","daycreditamountcalc","daybalancecalc"};
}
