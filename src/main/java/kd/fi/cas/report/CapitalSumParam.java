/*
 * Holds the capital summary report's filter settings in one mutable object, filled field by field
 * by getCapitalSumParam and read by qFilterAccs. Bank and account property each have two getter
 * and setter pairs that share one field, so getBank and getBanks return the same collection.
 * notShowZero and showCloseAcct each have a primitive is-getter and a boxed Boolean getter over
 * the same field. In date mode the period type and period bounds stay null, and getCapitalSumParam
 * does not set debitAmt, creditAmt or queryOrgType.
 */
package kd.fi.cas.report;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class CapitalSumParam {
	/** 公司 */
	private DynamicObjectCollection orgs;
	/** 期间或日期 */
	private int timeType;
	/** 期间类型 */
	private DynamicObject periodType;
	/** 开始期间 */
	private DynamicObject periodFrom;
	/** 结束期间 */
	private DynamicObject periodTo;
	/** 开始日期 */
	private Date dateFrom;
	/** 结束日期 */
	private Date dateTo;
	/** 汇总类型 */
	private int category;
	/** 管理银行 */
	private DynamicObjectCollection bank;
	/** 账户性质 */
	private DynamicObjectCollection accountProperty;
	/** 币种 */
	private DynamicObjectCollection currencys;

	/** 统计维度 */
	private int selDimension;
	/** 统计单位 */
	private String statisticUnit;

	/**
	 * Filled from the "exratetable" and "calccurrency" filter items; stays null when those items
	 * are empty.
	 */
	private DynamicObject exrateTable;
	private DynamicObject calcCurrency;
	
	/**
	 * Defaults to false until set from the "notshowzero" filter item.
	 */
	private boolean notShowZero;
	
	private boolean showCloseAcct;

	/**
	 * Read by qFilterAccs, which adds an id filter from each element's "id" only when this
	 * collection is non-null and non-empty.
	 */
	private DynamicObjectCollection bankaccounts;
	
	/**
	 * Filled from the "filter_accountcash" filter item.
	 */
	private DynamicObjectCollection accountcashs;
	

	/**
	 * Same field as getBanks; both names see every change.
	 */
	public DynamicObjectCollection getBank() {
		return bank;
	}

	public void setBank(DynamicObjectCollection bank) {
		this.bank = bank;
	}

	/**
	 * Same field as getAccountPropertys; a change through either name is seen by both.
	 */
	public DynamicObjectCollection getAccountProperty() {
		return accountProperty;
	}

	public void setAccountProperty(DynamicObjectCollection accountProperty) {
		this.accountProperty = accountProperty;
	}

	/**
	 * Same value as getNotShowZero, unboxed.
	 */
	public boolean isNotShowZero() {
		return notShowZero;
	}

	public boolean isShowCloseAcct() {
		return showCloseAcct;
	}

	public DynamicObjectCollection getBankaccounts() {
		return bankaccounts;
	}

	public void setBankaccounts(DynamicObjectCollection bankaccounts) {
		this.bankaccounts = bankaccounts;
	}

	public DynamicObjectCollection getAccountcashs() {
		return accountcashs;
	}

	public void setAccountcashs(DynamicObjectCollection accountcashs) {
		this.accountcashs = accountcashs;
	}

	/**
	 * Both amounts start at BigDecimal.ZERO, so they are non-null unless a caller sets null.
	 */
	private BigDecimal debitAmt = BigDecimal.ZERO;
	private BigDecimal creditAmt = BigDecimal.ZERO;

	public DynamicObjectCollection getOrgs() {
		return orgs;
	}

	public void setOrgs(DynamicObjectCollection orgs) {
		this.orgs = orgs;
	}

	/**
	 * Compared with TimeTypeEnum.BYPERIOD's value to decide whether the period fields are filled.
	 */
	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	/**
	 * Null in date mode, and also null when the by-period range is reversed, because no param is
	 * returned then.
	 */
	public DynamicObject getPeriodType() {
		return periodType;
	}

	public void setPeriodType(DynamicObject periodType) {
		this.periodType = periodType;
	}

	public DynamicObject getPeriodFrom() {
		return periodFrom;
	}

	public void setPeriodFrom(DynamicObject periodFrom) {
		this.periodFrom = periodFrom;
	}

	public DynamicObject getPeriodTo() {
		return periodTo;
	}

	public void setPeriodTo(DynamicObject periodTo) {
		this.periodTo = periodTo;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public DynamicObjectCollection getBanks() {
		return bank;
	}

	public void setBanks(DynamicObjectCollection bank) {
		this.bank = bank;
	}

	public DynamicObjectCollection getAccountPropertys() {
		return accountProperty;
	}

	public void setAccountPropertys(DynamicObjectCollection accountProperty) {
		this.accountProperty = accountProperty;
	}

	/**
	 * When built by getCapitalSumParam, holds every bd_currency row if no currency was chosen.
	 */
	public DynamicObjectCollection getCurrencys() {
		return currencys;
	}

	public void setCurrencys(DynamicObjectCollection currencys) {
		this.currencys = currencys;
	}

	public int getSelDimension() {
		return selDimension;
	}

	public void setSelDimension(int selDimension) {
		this.selDimension = selDimension;
	}

	public String getStatisticUnit() {
		return statisticUnit;
	}

	public void setStatisticUnit(String statisticUnit) {
		this.statisticUnit = statisticUnit;
	}

	public BigDecimal getDebitAmt() {
		return debitAmt;
	}

	public void setDebitAmt(BigDecimal debitAmt) {
		this.debitAmt = debitAmt;
	}

	public BigDecimal getCreditAmt() {
		return creditAmt;
	}

	public void setCreditAmt(BigDecimal creditAmt) {
		this.creditAmt = creditAmt;
	}

	public DynamicObject getExrateTable() {
		return exrateTable;
	}

	public void setExrateTable(DynamicObject exrateTable) {
		this.exrateTable = exrateTable;
	}

	public DynamicObject getCalcCurrency() {
		return calcCurrency;
	}

	public void setCalcCurrency(DynamicObject calcCurrency) {
		this.calcCurrency = calcCurrency;
	}

	/**
	 * Boxes the primitive field, so it never returns null.
	 */
	public Boolean getNotShowZero() {
		return notShowZero;
	}

	public void setNotShowZero(boolean notShowZero) {
		this.notShowZero = notShowZero;
	}

	public Boolean getShowCloseAcct() {
		return showCloseAcct;
	}

	public void setShowCloseAcct(boolean showCloseAcct) {
		this.showCloseAcct = showCloseAcct;
	}
	//查询组织类型
	private String queryOrgType;
	//是否设置默认日期
	private boolean  defaulttime;
	//是否统计小计
	private boolean  showsubtotal;
	//汇率日期
	private Date exchangedate;
	//数据来源
	private int datasource;
	//资金组织类型
	private DynamicObjectCollection  banktypes;
	/**
	 * getCapitalSumParam does not set this field, so it stays null unless another caller sets it.
	 */
	public String getQueryOrgType() {
		return queryOrgType;
	}

	public void setQueryOrgType(String queryOrgType) {
		this.queryOrgType = queryOrgType;
	}

	public boolean getDefaulttime() {
		return defaulttime;
	}

	public void setDefaulttime(boolean defaulttime) {
		this.defaulttime = defaulttime;
	}

	public boolean getShowsubtotal() {
		return showsubtotal;
	}

	public void setShowsubtotal(boolean showsubtotal) {
		this.showsubtotal = showsubtotal;
	}

	public Date getExchangedate() {
		return exchangedate;
	}

	public void setExchangedate(Date exchangedate) {
		this.exchangedate = exchangedate;
	}

	/**
	 * Holds the int read from the "datasource" filter item.
	 */
	public int getDatasource() {
		return datasource;
	}

	public void setDatasource(int datasource) {
		this.datasource = datasource;
	}

	public DynamicObjectCollection getBanktypes() {
		return banktypes;
	}

	public void setBanktypes(DynamicObjectCollection banktypes) {
		this.banktypes = banktypes;
	}
}
