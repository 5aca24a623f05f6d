/*
 * Filter-form plugin for the daily capital light-analysis report. It fills default filter values
 * when the form opens, checks the chosen filters before a query runs, and turns the selected
 * base-data objects into plain id values in the query parameter map. The default funds
 * organization is the current org if it is flagged fisbankroll, otherwise the first authorized
 * one. If that org has finished cash initialization, its exchange-rate table and base currency
 * become defaults too. Changing filter_company clears account selections that no longer fit, and
 * the F7 listeners attached in registerListener limit each lookup to the selected organizations.
 */
package kd.fi.cas.report.qing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.business.helper.VisibleVirtualAcctHelper;
import kd.fi.cas.helper.AccountBankHelper;
import kd.fi.cas.helper.CasHelper;
import kd.fi.cas.helper.LspWapper;
import kd.fi.cas.helper.OrgHelper;
import kd.fi.cas.helper.PeriodHelper;
import kd.fi.cas.util.EmptyUtil;
import kd.fi.cas.util.F7FilterUtil;

/**
 * @Description 资金日报轻分析过滤插件
 */
public class CapitalDayQingAnlsListPlugin extends AbstractCasQingAnlsListPlugin {

    /**
     * Fills filter_company, exratetable and filter_currency only when the org from
     * getFisBankRollOrg has finished cash initialization, or else with the first initialized org
     * among those the user may access. When getFisBankRollOrg returns null, or the user has no
     * authorized org, all three stay empty.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        //默认资金组织
        Long fisBankRollOrg = getFisBankRollOrg();

        // An app id on the form show parameter wins and the cas app is the fallback; either way
        // the id is resolved through the app metadata cache.
        String appId = getView().getFormShowParameter().getAppId();
        if (EmptyUtil.isNotEmpty(appId)) {
            appId = AppMetadataCache.getAppInfo(appId).getId();
        } else {
            appId = AppMetadataCache.getAppInfo("cas").getId();
        }
        // Organizations the user may access for cas_bankjournalformrpt; an empty set skips every
        // default below.
        Set<Long> orgList = OrgHelper.getAuthBankOrgIds(RequestContext.get().getCurrUserId(), appId,
                "cas_bankjournalformrpt", "47150e89000000ac");
        Object[] arrObj = null;
        DynamicObject initObj;
        if (orgList.size() > 0) {
            // Authorized orgs whose cash management initialization is finished (isfinishinit = 1);
            // used only as the fallback when the default org is not initialized.
            DynamicObjectCollection coll = QueryServiceHelper.query("queryCashInit", "cas_cashmgtinit",
                    "org as id", new QFilter[]{new QFilter("org", "in", orgList), new QFilter("isfinishinit", "=", "1")}, null);
            if (fisBankRollOrg != null) {
                // Checks whether the default org itself has finished cash initialization.
                DynamicObjectCollection queryFisBankRollOrg = QueryServiceHelper.query("queryCashInit", "cas_cashmgtinit",
                        "org as id", new QFilter[]{new QFilter("org", "in", new Long[]{fisBankRollOrg}), new QFilter("isfinishinit", "=", "1")}, null);

                if (queryFisBankRollOrg.size() > 0) {
                    arrObj = new Object[]{fisBankRollOrg};
                    getModel().setValue("filter_company", arrObj);
                    initObj = PeriodHelper.getCasInitInfo(fisBankRollOrg);
                    // The org's cash init record supplies the default exchange-rate table, stored
                    // by its primary key.
                    getModel().setValue("exratetable", initObj.getDynamicObject("exratetable").getPkValue());
                } else {
                    if (coll.size() > 0) {
                        // Falls back to the first initialized authorized org, so the order of the
                        // query result decides which one.
                        long orgId = coll.get(0).getLong("id");
                        arrObj = new Object[]{orgId};
                        getModel().setValue("filter_company", arrObj);
                        initObj = PeriodHelper.getCasInitInfo(orgId);
                        getModel().setValue("exratetable", initObj.getDynamicObject("exratetable").getPkValue());
                    }
                }
            }
        }

        // arrObj is non-empty only when a company default was set above, so the report currency
        // defaults to that org's base currency; a null base currency leaves filter_currency blank.
        if (!EmptyUtil.isEmpty(arrObj)) {
            DynamicObject baseCurrency = OrgHelper.getBaseCurrency((Long) arrObj[0]);
            if (baseCurrency != null) {
                getModel().setValue("filter_currency", baseCurrency.getPkValue());
            }
        }
    }

    /**
     * Overridden with an empty body, so nothing is checked at this stage; verifyQuery does the
     * filter checks.
     */
    @Override
    protected void verifyQueryParam(Map<String, Object> paramMap) {
    }

    /**
     * Rejects the query at the first failing check with a 3-second tip, in this order: at least
     * one company, a date, an accounting period on that date for every selected org, an
     * exchange-rate table, then a report currency. Only when all pass, or when there is no filter
     * info at all, does the base class decide.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        if (filterInfo != null) {
            DynamicObjectCollection org = (DynamicObjectCollection) filterInfo.getValue("filter_company");
            if (org == null || org.size() < 1) {
                getView().showTipNotification(ResManager.loadKDString("请填写资金组织条件。", "CapitalDayQingAnlsListPlugin_0", "fi-cas-report"), 3000);
                return false;
            }
            Object date = filterInfo.getValue("filter_date");
            if (date == null) {
                getView().showTipNotification(ResManager.loadKDString("请填写日期条件。", "CapitalDayQingAnlsListPlugin_1", "fi-cas-report"), 3000);
                return false;
            }

            for (DynamicObject o : org) {
                // One org without a period is enough to fail; for example, with orgs A and B
                // selected and only A having a period that covers the date, the method returns
                // false.
                if (PeriodHelper.getPeriodByDate(o.getLong("id"), (Date) date) == null) {
                    getView().showTipNotification(ResManager.loadKDString("该日期对应的会计期间不存在。", "CapitalDayQingAnlsListPlugin_2", "fi-cas-report"), 3000);
                    return false;
                }
            }
            DynamicObject exratetable = (DynamicObject) filterInfo.getValue("exratetable");
            if (exratetable == null) {
                getView().showTipNotification(ResManager.loadKDString("汇率表条件不能为空。",
                        "CapitalSumFormRpt_9", "fi-cas-report"), 3000);
                return false;
            }

            DynamicObject calccurrency = (DynamicObject) filterInfo.getValue("filter_currency");
            if (calccurrency == null) {
                getView().showTipNotification(ResManager.loadKDString("报告币种条件不能为空。",
                        "CapitalSumFormRpt_10", "fi-cas-report"), 3000);
                return false;
            }
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);

    }

    /**
     * 获取默认资金组织：当前组织为资金归集组织时取当前组织，否则取第一个有权的资金组织
     */
    public Long getFisBankRollOrg() {
        //优先获取当前用户所在组织信息，若为资金归集组织则作为筛选默认值
        RequestContext requestContext = RequestContext.get();
        // checkCurrentBankOrg returns null unless the login org is flagged fisbankroll, so a
        // non-null result is taken directly as the default.
        DynamicObject currentOrg = checkCurrentBankOrg();
        if (currentOrg != null && currentOrg.getBoolean("fisbankroll")) {
            return currentOrg.getLong("id");
        }

        String appId = getView().getFormShowParameter().getAppId();
        if (EmptyUtil.isNotEmpty(appId)) {
            appId = AppMetadataCache.getAppInfo(appId).getId();
        } else {
            appId = AppMetadataCache.getAppInfo("cas").getId();
        }
        // Otherwise the first org in the authorized list for this form's entity is used, so the
        // list order decides the default; null means the user has no authorized funds org.
        List<Long> authorizedBankOrgId = OrgHelper.getAuthorizedBankOrgId(Long.valueOf(requestContext.getUserId()), appId, getModel().getDataEntityType().getName(), "47150e89000000ac");
        if (authorizedBankOrgId != null && authorizedBankOrgId.size() > 0) {
            //返回第一个有权的资金组织
            return authorizedBankOrgId.get(0);
        }
        return null;
    }

    /**
     * Loads the current login org from the bos_org cache and returns it only if its fisbankroll
     * flag is set, otherwise null.
     */
    public DynamicObject checkCurrentBankOrg() {
        RequestContext requestContext = RequestContext.get();
        long orgId = requestContext.getOrgId();
        DynamicObjectType orgType = EntityMetadataCache.getDataEntityType("bos_org");
        DynamicObject currentOrg = BusinessDataServiceHelper.loadSingleFromCache(orgId, orgType);
        if (currentOrg.getBoolean("fisbankroll")) {
            return currentOrg;
        }
        return null;
    }

    /**
     * Rewrites the parameter map before the query. The three multi-select filters become lists of
     * id strings, or empty lists when nothing is selected. filter_currency becomes a long id, and
     * the date and currency unit are read directly from the model.
     */
    @Override
    protected void initOtherQueryParam(Map<String, Object> paramMap) {
        List<String> comIdList = new ArrayList<>();
        if (paramMap.get("filter_company") != null && paramMap.get("filter_company") != "") {
            DynamicObjectCollection companys = (DynamicObjectCollection) paramMap.get("filter_company");
            for (DynamicObject company : companys) {
                // Each id is stored in string form; for example, 1001 becomes "1001".
                String comID = company.get("id").toString();
                comIdList.add(comID);
            }
        }

        // Put back even when empty, so later code finds a list in place of the original collection
        // or an empty string.
        paramMap.put("filter_company", comIdList);
        List<String> bankAccIdList = new ArrayList<>();
        if (paramMap.get("filter_bankaccountnumber") != null && paramMap.get("filter_bankaccountnumber") != "") {
            DynamicObjectCollection bankAccs = (DynamicObjectCollection) paramMap.get("filter_bankaccountnumber");
            for (DynamicObject bankAcc : bankAccs) {
                String bankAccID = bankAcc.get("id").toString();
                bankAccIdList.add(bankAccID);
            }
        }

        paramMap.put("filter_bankaccountnumber", bankAccIdList);
        List<String> accCashIdList = new ArrayList<>();
        if (paramMap.get("filter_accountcash") != null && paramMap.get("filter_accountcash") != "") {
            DynamicObjectCollection accCashs = (DynamicObjectCollection) paramMap.get("filter_accountcash");
            for (DynamicObject accCash : accCashs) {
                String accCashID = accCash.get("id").toString();
                accCashIdList.add(accCashID);
            }
        }

        paramMap.put("filter_accountcash", accCashIdList);
        // Replaced with the currency's long id only when a currency is selected; otherwise the
        // original value stays in the map.
        if (paramMap.get("filter_currency") != null && paramMap.get("filter_currency") != "") {
            DynamicObject repCurrency = (DynamicObject) paramMap.get("filter_currency");
            paramMap.put("filter_currency", repCurrency.getLong("id"));
        }
        // The date comes from the model rather than from the map, and an empty value is passed on
        // as null.
        Date date = CasHelper.isEmpty(getModel().getValue("filter_date")) ? null : (Date) getModel().getValue("filter_date");
        paramMap.put("filter_date", date);
        String currencyUnit = (String) getModel().getValue("filter_currencyunit");
        paramMap.put("filter_currencyunit", currencyUnit);
    }

    /**
     * Reacts only to filter_company changes. While companies remain selected, an account filter is
     * cleared entirely as soon as one of its accounts belongs to an org outside the new selection.
     * For example, with accounts of orgs 1 and 2 chosen and the selection reduced to org 1, every
     * account is cleared, not just org 2's. When no company remains, both account filters are
     * cleared.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        String pro = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the first change entry is read.
        Object oldValue = changeSet[0].getOldValue();
        Object newValue = changeSet[0].getNewValue();
        if ("filter_company".equals(pro)) {
            if (!CasHelper.isEmpty(getModel().getValue("filter_company"))) {
                // The org ids are the fbasedataid keys of the new entries, which is what each
                // account's org pk is compared against.
                Set<Long> orgIdSet = new HashSet<>(getIdList((DynamicObjectCollection)newValue));
                DynamicObjectCollection filterBankAcct = (DynamicObjectCollection) getModel().getValue("filter_bankaccountnumber");
                for (DynamicObject acct : filterBankAcct) {
                    Long orgId = (Long) acct.getDynamicObject("fbasedataid").getDynamicObject("org").getPkValue();
                    if (!orgIdSet.contains(orgId)) {
                        getModel().setValue("filter_bankaccountnumber", null);
                        break;
                    }
                }
                DynamicObjectCollection filterBankAcctCash = (DynamicObjectCollection) getModel().getValue("filter_accountcash");
                for (DynamicObject acct : filterBankAcctCash) {
                    Long orgId = (Long) acct.getDynamicObject("fbasedataid").getDynamicObject("org").getPkValue();
                    if (!orgIdSet.contains(orgId)) {
                        getModel().setValue("filter_accountcash", null);
                        break;
                    }
                }
            } else if (CasHelper.isEmpty(getModel().getValue("filter_company")) || !oldValue.equals(newValue)) {
                getModel().setValue("filter_bankaccountnumber", null);
                getModel().setValue("filter_accountcash", null);
            }
        }
    }

    /**
     * The F7 listeners are attached here, with cas_bankjournalformrpt as the report entity used
     * for the org permission filter.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        initF7("cas_bankjournalformrpt");
    }

    /**
     * Collects the referenced base-data primary keys (fbasedataid) of a multi-select collection in
     * their original order, casting each one to Long.
     */
    private List<Long> getIdList(DynamicObjectCollection coll) {
        List<Long> idList = new ArrayList<>(coll.size());
        for (DynamicObject org : coll) {
            idList.add((Long) org.getDynamicObject("fbasedataid").getPkValue());
        }
        return idList;
    }

    /**
     * Combines the org-based bank account filter with the condition that excludes virtual
     * accounts, so the result array always holds two filters.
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
     * Attaches before-F7 listeners to the company, bank account and cash account controls, so each
     * lookup offers only data that fits the chosen organizations.
     */
    private void initF7(String rptEntity) {
        BasedataEdit orgCtrl = (BasedataEdit) this.getControl("filter_company");
        orgCtrl.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            // Builds the org lookup filter only when the control has no preset filter: candidates
            // are orgs with finished cash initialization, narrowed by permission through
            // F7FilterUtil for the given report entity.
            if (orgCtrl.getQFilter() == null) {
                DynamicObjectCollection coll = QueryServiceHelper.query("queryCashInit", "cas_cashmgtinit",
                        "org as id", new QFilter[]{new QFilter("isfinishinit", "=", "1")}, null);
                String appId = getView().getFormShowParameter().getAppId();
                if (EmptyUtil.isNotEmpty(appId)) {
                    appId = AppMetadataCache.getAppInfo(appId).getId();
                } else {
                    appId = AppMetadataCache.getAppInfo("cas").getId();
                }
                F7FilterUtil.bankrollOrgF7QFilter(beforeF7SelectEvent, appId, rptEntity, "47150e89000000ac", OrgHelper.getIdList(coll));
            }
        });

        BasedataEdit bankNum = (BasedataEdit)this.getControl("filter_bankaccountnumber");
        bankNum.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            DynamicObjectCollection orgColl = (DynamicObjectCollection)this.getModel().getValue("filter_company");
            // An empty company selection yields an in-filter over an empty list, so the lookup
            // lists no bank accounts.
            if (null != orgColl && orgColl.size() == 0) {
                QFilter qFilter = new QFilter("org.id", "in", new ArrayList<>());
                new LspWapper(beforeF7SelectEvent).setFilters(new QFilter[]{qFilter});
            } else {
                new LspWapper(beforeF7SelectEvent).setFilters(this.getAcctFilter(this.getIdList(orgColl)));
            }

        });
        BasedataEdit accountcash = (BasedataEdit)this.getControl("filter_accountcash");
        accountcash.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter lsp = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            QFilter qFilter;
            // Without a company the filter asks for id 0; otherwise cash accounts are limited to
            // the orgs referenced by each entry's fbasedataid_id.
            if (CasHelper.isEmpty(this.getModel().getValue("filter_company"))) {
                qFilter = new QFilter("id", "=", 0);
            } else {
                DynamicObjectCollection filter_company = (DynamicObjectCollection)this.getModel().getValue("filter_company");
                qFilter = new QFilter("org.id", "in", filter_company.stream().map(v -> v.getLong("fbasedataid_id")).collect(Collectors.toList()));
            }

            lsp.getListFilterParameter().setFilter(qFilter);
        });
    }
}
