/*
 * Builds a tree-shaped period-close report from checkout records (book type, org, current period)
 * for the selected orgs, or for the current org when none are selected. Each org's row gets a
 * status from page-scoped entries in a distributed cache, holding either close results or
 * check-period results. For failed orgs, getResultDs adds child rows from cached check items,
 * linked to the parent row through pid and rowid. query sets queryType when check-period results
 * are used, and getColumns renames the status column only if query on this instance has set it.
 * The returned set unites parent and child rows, ordered so that each parent is followed by its
 * children.
 */
package kd.fi.cas.report.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.log.utils.LogOperactionListutils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.JSONUtils;
import kd.fi.cas.cache.CacheHelper;
import kd.fi.cas.cache.CacheModule;
import kd.fi.cas.cache.DistributeCache;
import kd.fi.cas.consts.closeperiod.ClosePeriodResultInfo;
import kd.fi.cas.report.helper.ReportHelper;

public class CasClosePeriodQueryRpt extends AbstractReportListDataPlugin {
    /**
     * Status codes written to the status column: b/c for close success/failure, d/e for check
     * success/failure.
     */
    private static final String CLOSE_SUCC = "b";
    private static final String CLOSE_FAIL = "c";
    private static final String CHECK_SUCC = "d";
    private static final String CHECK_FAIL = "e";
    /**
     * Maps table-head filter keys to a field name and type for
     * ReportHelper.tableHeadFilter2QFilters, which is used only when the page's viewall cache
     * entry is set.
     */
    private static final Map<String, Tuple<String, Class<?>>> columnMap = new HashMap<>();
    private String queryType;
    /**
     * Period-close module cache, read with keys of pageId plus a suffix and with CLOSE_PERIOD keys
     * per request and org.
     */
    private DistributeCache cache;

    static {
        columnMap.put("status", Tuple.create("status", String.class));
        columnMap.put("checkitem", Tuple.create("checkitem", String.class));
        columnMap.put("dealfail", Tuple.create("dealfail", String.class));
    }

    public CasClosePeriodQueryRpt() {
        this.cache = CacheHelper.getDistributeCache(CacheModule.periodClose);
    }

    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
        // Either the chosen orgs or the current org decides the filter.
        QFilter orgQfilter;
        FilterInfo filterInfo = param.getFilter();
        // An empty but non-null collection still takes this branch and gives an "in" filter with
        // no ids.
        if (filterInfo.getDynamicObjectCollection("periodcloseorg") != null) {
            DynamicObjectCollection dyns = filterInfo.getDynamicObjectCollection("periodcloseorg");
            List<Long> orgs = dyns.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
            orgQfilter = new QFilter("org", "in", orgs);
        } else {
            Long currentOrgId = RequestContext.get().getOrgId();
            orgQfilter = new QFilter("org", "=", currentOrgId);
        }

        // Only checkout records whose checkoutstatus is 1, 2 or 4 are read; the id is aliased as
        // booktype and is later used for ordering.
        QFilter checkStatusFilter = new QFilter("checkoutstatus", "in", Arrays.asList("1", "2", "4"));
        DataSet booksTypesDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "cas_finalcheckout", "id booktype,org,period as curperiod", new QFilter[]{orgQfilter, checkStatusFilter}, null);
        // The custom parameters must contain pageid, because every cache key for this page is
        // built from it.
        String pageId = param.getCustomParam().get("pageid").toString();
        HashMap<String, String> dealInfo = new HashMap<>();
        List<String> closeResult = null;
        Map<String, kd.fi.cas.consts.closeperiod.Tuple<Boolean, String>> checkPeriod = new HashMap<>();
        String closeResultCache = (String)this.cache.get(pageId + "closeresult");
        String checkPeriodCache = (String)this.cache.get(pageId + "checkperiod");

        // Cached close results take priority, so when both entries exist the check-period entry is
        // ignored and queryType is not set.
        if (StringUtils.isNotEmpty(closeResultCache)) {
            closeResult = JSONUtils.cast(closeResultCache, List.class);
            if (!CollectionUtils.isEmpty(closeResult)) {
                for (String cr : closeResult) {
                    ClosePeriodResultInfo info = (ClosePeriodResultInfo) SerializationUtils.deSerializeFromBase64(cr);
                    // The key is the org id plus "_", so org 100 gives "100_", the same form used
                    // by the lookup in the row loop; check-period keys are stored as they are and
                    // match that lookup only when they have this exact form.
                    String key = info.getOrg() + "_";
                    dealInfo.put(key, info.isSuccess() ? CLOSE_SUCC : CLOSE_FAIL);
                }
            }
        } else if (StringUtils.isNotEmpty(checkPeriodCache)) {
            checkPeriod = (Map) SerializationUtils.deSerializeFromBase64(checkPeriodCache);
            for (Map.Entry<String, kd.fi.cas.consts.closeperiod.Tuple<Boolean, String>> entry : checkPeriod.entrySet()) {
                kd.fi.cas.consts.closeperiod.Tuple<Boolean, String> value = entry.getValue();
                dealInfo.put(entry.getKey(), value.item1 ? CHECK_SUCC : CHECK_FAIL);
            }
            this.queryType = "checkperiod";
        }

        // Row ids start at 1111, and the same counter is passed to getResultDs, so all parent rows
        // get smaller ids than any child row. For example, three parents take 1111 to 1113 and the
        // first child takes 1114.
        AtomicLong rowId = new AtomicLong(1111L);
        // The nine added columns must keep this order, because newValues below fills them by
        // offset: pid at len, rowid at len+1, isgroupnode at len+2, status at len+3, and dealfail
        // at len+5.
        RowMeta newRowMeta = LogOperactionListutils.rowMetaAddField(booksTypesDataSet.getRowMeta(), "pid", DataType.LongType);
        newRowMeta = LogOperactionListutils.rowMetaAddField(newRowMeta, "rowid", DataType.LongType);
        newRowMeta = LogOperactionListutils.rowMetaAddField(newRowMeta, "isgroupnode", DataType.LongType);
        newRowMeta = LogOperactionListutils.rowMetaAddField(newRowMeta, "status", DataType.StringType);
        newRowMeta = LogOperactionListutils.rowMetaAddField(newRowMeta, "checkitem", DataType.StringType);
        newRowMeta = LogOperactionListutils.rowMetaAddField(newRowMeta, "dealfail", DataType.StringType);
        newRowMeta = LogOperactionListutils.rowMetaAddField(newRowMeta, "formquery", DataType.StringType);
        newRowMeta = LogOperactionListutils.rowMetaAddField(newRowMeta, "formnumber", DataType.StringType);
        newRowMeta = LogOperactionListutils.rowMetaAddField(newRowMeta, "message", DataType.StringType);
        List<Object[]> rows = new ArrayList<>();
        for (Row row : booksTypesDataSet.copy()) {
            Row perRow = RowUtil.persist(row);
            Long org = row.getLong("org");
            String status = dealInfo.get(org + "_");
            // An org with no cached status counts as a success, so it gets isgroupnode 0 and no
            // detail text.
            boolean isSucc = StringUtils.isEmpty(status) || CLOSE_SUCC.equals(status) || CHECK_SUCC.equals(status);
            Object[] rowValues = RowUtil.toArray(perRow);
            int len = rowValues.length;
            Object[] newValues = new Object[len + 9];
            System.arraycopy(rowValues, 0, newValues, 0, len);
            // Top-level rows use pid 0, meaning they have no parent.
            newValues[len] = 0L;
            newValues[len + 1] = rowId.getAndAdd(1L);
            // isgroupnode 1 marks a failed org, which is the kind of row that can receive child
            // rows below.
            newValues[len + 2] = isSucc ? 0L : 1L;
            newValues[len + 3] = status;
            // The detail text is set only for failed rows, and only when the page's viewall entry
            // is empty.
            if (!isSucc && StringUtils.isEmpty((String)this.cache.get(pageId + "viewall"))) {
                newValues[len + 5] = ResManager.loadKDString("查看详情", "CasClosePeriodQueryRpt_3", "fi-cas-report");
            }

            rows.add(newValues);
        }

        booksTypesDataSet = Algo.create(this.getClass().getName()).createDataSet(rows.iterator(), newRowMeta);
        // The result starts as an empty set with the same row meta, so each union with a
        // getResultDs set has matching columns.
        DataSet result = Algo.create(this.getClass().getName()).createDataSet(Collections.emptyIterator(), booksTypesDataSet.getRowMeta());
        if (null != closeResult && !CollectionUtils.isEmpty(closeResult)) {
            for (String cr : closeResult) {
                ClosePeriodResultInfo info = (ClosePeriodResultInfo) SerializationUtils.deSerializeFromBase64(cr);
                Long org = info.getOrg();
                String orgAndBook = org + "_";
                String requestId = info.getRequestId();
                // Successful closes add no child rows.
                if (info.isSuccess()) {
                    continue;
                }

                // The check items of a failed close are cached under the request id and org. For
                // example, request r1 and org 100 give "CLOSE_PERIOD.r1_100_".
                String closeKey = "CLOSE_PERIOD." + requestId + "_" + orgAndBook;
                // Filtering a copy leaves booksTypesDataSet available for later rounds and for the
                // final union.
                DataSet filterDs = booksTypesDataSet.copy().filter("org=" + org);
                String s = (String)this.cache.get(closeKey);
                if (StringUtils.isNotBlank(s)) {
                    DynamicObject sd = (DynamicObject)DataEntitySerializer.deSerializerFromString(s, EntityMetadataCache.getDataEntityType("bd_closecheckitem"));
                    DynamicObjectCollection checkItemColl = sd.getDynamicObjectCollection("entryentity");
                    // A cached check result with no entries adds nothing for that org.
                    if (checkItemColl.size() == 0) {
                        continue;
                    }
                    result = result.union(this.getResultDs(filterDs, checkItemColl, rowId));
                }
            }
        } else if (!CollectionUtils.isEmpty(checkPeriod)) {
            for (Map.Entry<String, kd.fi.cas.consts.closeperiod.Tuple<Boolean, String>> entry : checkPeriod.entrySet()) {
                String org2bookstype = entry.getKey();
                // The org is the part of the key before the first "_", and it must parse as a
                // long.
                Long org = Long.parseLong(org2bookstype.split("_")[0]);
                // item2 holds a Base64-serialized collection of check entries; when it is empty,
                // that org gets no children.
                if (StringUtils.isNotEmpty(entry.getValue().item2)) {
                    DynamicObjectCollection entryEntity = (DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(entry.getValue().item2);
                    DataSet filterDs = booksTypesDataSet.copy().filter("org=" + org);
                    result = result.union(this.getResultDs(filterDs, entryEntity, rowId));
                }
            }
        }

        // With viewall set, table-head filters on status, checkitem and dealfail apply only to
        // child rows; parent rows are always kept.
        if (StringUtils.isNotEmpty((String)this.cache.get(pageId + "viewall"))) {
            List<QFilter> qFilters = ReportHelper.tableHeadFilter2QFilters(filterInfo.getTableHeadFilterItems(), columnMap);
            for (QFilter qFilter : qFilters) {
                result = result.filter(qFilter.toString());
            }
        }

        // Children copy their parent's booktype, so ordering by booktype groups them with the
        // parent, and the smaller rowid puts the parent first.
        return booksTypesDataSet.union(result).orderBy(new String[]{"booktype", "rowid"});
    }

    /**
     * Joins the domain context URL and the menu id with exactly one slash. For example, a root
     * ending in "/" and a menu id "/x" give the root without its slash followed by "/x".
     */
    private String getFailUrl(String menuid) {
        String rootUrl = UrlService.getDomainContextUrl();
        if (rootUrl.endsWith("/")) {
            rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
        }

        if (menuid.startsWith("/")) {
            menuid = rootUrl + menuid;
        } else {
            menuid = rootUrl + "/" + menuid;
        }

        return menuid;
    }

    /**
     * The status caption becomes the check-result text only when query on this instance has set
     * queryType to checkperiod; otherwise the columns are returned unchanged.
     */
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        if ("checkperiod".equals(this.queryType)) {
            for (AbstractReportColumn col : columns) {
                ReportColumn column = (ReportColumn)col;
                if ("status".equals(column.getFieldKey())) {
                    column.setCaption(new LocaleString(ResManager.loadKDString("检查结果", "CasClosePeriodQueryRpt_0", "fi-cas-report")));
                }
            }
        }

        return columns;
    }

    /**
     * Maps each field alias to its position so getResultDs can set values by column name.
     */
    private Map<String, Integer> getAllColumnIndex(RowMeta rowMeta) {
        Field[] fields = rowMeta.getFields();
        Map<String, Integer> indexs = new HashMap<>(fields.length);

        for(int i = 0; i < fields.length; ++i) {
            indexs.put(fields[i].getAlias(), i);
        }

        return indexs;
    }

    /**
     * Builds one child row for each check entry and each row of filterDs, taking a fresh id from
     * the shared counter for every child.
     */
    private DataSet getResultDs(DataSet filterDs, DynamicObjectCollection entryentity, AtomicLong rowid) {
        List<Object[]> seqRows = new ArrayList<>();
        int length = filterDs.getRowMeta().getFields().length;
        // failed check items first, passed ones ("1") last
        List<DynamicObject> entityList = entryentity.stream().sorted(Comparator.comparing(
                entity -> "1".equals(entity.getString("checkstate")) ? 1 : 0)).collect(Collectors.toList());
        Map<String, Integer> allIndex = this.getAllColumnIndex(filterDs.getRowMeta());
        for (DynamicObject dyn : entityList) {
            // Entries form the outer loop, so with two parent rows and three entries there are six
            // children, grouped by entry, with failed entries first.
            for (Row row : filterDs.copy()) {
                Object[] newValues = new Object[length];
                Object[] rowValues = RowUtil.toArray(row);
                int len = rowValues.length;
                System.arraycopy(rowValues, 0, newValues, 0, len);
                newValues[allIndex.get("checkitem")] = dyn.getString("checkitem");
                newValues[allIndex.get("dealfail")] = this.getFailUrl(dyn.getString("menuid"));
                // pid takes the parent's rowid, which is what links the child to its parent in the
                // tree.
                newValues[allIndex.get("pid")] = row.getLong("rowid");
                newValues[allIndex.get("isgroupnode")] = 0;
                newValues[allIndex.get("rowid")] = rowid.getAndAdd(1L);
                newValues[allIndex.get("formquery")] = dyn.getString("formquery");
                newValues[allIndex.get("formnumber")] = dyn.getString("formnumber");
                newValues[allIndex.get("message")] = dyn.getString("message");
                // The dealfail text depends on the entry: a checkstate of "1" gives the passed
                // text, an empty message gives the handle text, and anything else gives the
                // view-details text.
                if ("1".equals(dyn.getString("checkstate"))) {
                    newValues[allIndex.get("dealfail")] = ResManager.loadKDString("检查通过", "CasClosePeriodQueryRpt_1", "fi-cas-report");
                } else if (StringUtils.isEmpty(dyn.getString("message"))) {
                    newValues[allIndex.get("dealfail")] = ResManager.loadKDString("处理", "CasClosePeriodQueryRpt_2", "fi-cas-report");
                } else {
                    newValues[allIndex.get("dealfail")] = ResManager.loadKDString("查看详情", "CasClosePeriodQueryRpt_3", "fi-cas-report");
                }

                // Children carry an empty status and zero org and period, and keep the parent's
                // booktype, which the final ordering relies on.
                newValues[allIndex.get("status")] = "";
                newValues[allIndex.get("org")] = 0L;
                newValues[allIndex.get("curperiod")] = 0L;
                seqRows.add(newValues);
            }
        }

        return Algo.create(this.getClass().getName()).createDataSet(seqRows.iterator(), filterDs.getRowMeta());
    }
}
