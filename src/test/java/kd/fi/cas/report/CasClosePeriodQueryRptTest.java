/*
 * Checks CasClosePeriodQueryRpt, which builds tree rows from entries in the periodClose
 * distributed cache, keyed by the page id passed as the custom param "pageid". Close results are
 * read from page + "closeresult" as a JSON list of base64-serialized ClosePeriodResultInfo, with
 * each failed org's check items under "CLOSE_PERIOD." + result id + "_" + org + "_". Check results
 * are read from page + "checkperiod" as a base64 map from org key to Tuple. The cache is shared,
 * so each test uses its own page id (p1, p2) to keep its keys apart. Setting page + "viewall" or
 * adding table-head filters changes which cells and rows come back.
 */
package kd.fi.cas.report;

import static example.HostExample.*;
import static kd.fi.cas.report.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.util.JSONUtils;
import kd.fi.cas.cache.CacheHelper;
import kd.fi.cas.cache.CacheModule;
import kd.fi.cas.cache.DistributeCache;
import kd.fi.cas.consts.closeperiod.ClosePeriodResultInfo;
import kd.fi.cas.consts.closeperiod.Tuple;
import kd.fi.cas.report.data.CasClosePeriodQueryRpt;

class CasClosePeriodQueryRptTest {
    /**
     * Two check items in JSON: one that passed (checkstate "1") and one that failed (checkstate
     * "0") with a message.
     */
    private static final String ITEMS = "{\"entryentity\":[{\"checkitem\":\"Balance check\",\"checkstate\":\"1\",\"message\":\"\",\"menuid\":\"/balance\"},"
            + "{\"checkitem\":\"Unaudited bills\",\"checkstate\":\"0\",\"message\":\"2 bills\",\"menuid\":\"/bills\"}]}";
    private final DistributeCache cache = CacheHelper.getDistributeCache(CacheModule.periodClose);

    static ReportQueryParam param(String page, boolean withOrgs) {
        // With orgs, the periodcloseorg filter lists orgs 1 and 2. Without them, the filter is
        // empty and the report falls back to the context org.
        ReportQueryParam param = withOrgs ? example.HostExample.param("periodcloseorg", objs("bos_org", 1, 2)) : example.HostExample.param();
        param.getCustomParam().put("pageid", page);
        return param;
    }

    @Test
    void closeResultsGiveParentRowsAndChildRowsOfFailedOrgs() throws Throwable {
        // Org 1 closed and org 2 failed, both under result id r1.
        cache.put("p1closeresult", JSONUtils.toString(List.of(SerializationUtils.serializeToBase64(new ClosePeriodResultInfo(1L, true, "r1")),
                SerializationUtils.serializeToBase64(new ClosePeriodResultInfo(2L, false, "r1")))));
        // Org 2's check items sit under the key built from r1 and org 2.
        cache.put("CLOSE_PERIOD.r1_2_", ITEMS);
        List<Row> rows = rows(new CasClosePeriodQueryRpt().query(param("p1", true), null));
        // This gives four rows: a parent for each org and two children under failed org 2, with
        // none under org 1.
        assertEquals(4, rows.size());
        // A closed org has status "b" and isgroupnode 0, since it has no children.
        assertEquals(List.of("b", 0L), List.of(rows.get(0).get("status"), rows.get(0).get("isgroupnode")));
        Row failed = rows.get(1);
        // A failed org has status "c", is a group node and gets the "查看详情" link.
        assertEquals(List.of("c", 1L, "查看详情"), List.of(failed.get("status"), failed.get("isgroupnode"), failed.get("dealfail")));
        // The failed item is listed before the passed one, reversing their order in ITEMS. Passed
        // items read "检查通过".
        assertEquals(List.of("Unaudited bills", "查看详情"), List.of(rows.get(2).get("checkitem"), rows.get(2).get("dealfail")));
        assertEquals(List.of("Balance check", "检查通过"), List.of(rows.get(3).get("checkitem"), rows.get(3).get("dealfail")));
        // Children link to their parent by pid = parent rowid.
        assertEquals(failed.get("rowid"), rows.get(2).get("pid"));

        cache.put("p1viewall", "1");
        rows = rows(new CasClosePeriodQueryRpt().query(param("p1", true), null));
        // With viewall set to "1" for the page, the failed org row no longer carries the link
        // text.
        assertNull(rows.get(1).get("dealfail"));
        ReportQueryParam headFiltered = param("p1", true);
        // A table-head "in" filter on dealfail keeps only the passed child. Parent rows have pid 0
        // and are left out of the check.
        headFiltered.getFilter().getTableHeadFilterItems().add(new FilterItemInfo("dealfail", "检查通过", "in"));
        rows = rows(new CasClosePeriodQueryRpt().query(headFiltered, null));
        assertEquals(List.of("Balance check"), rows.stream().filter(r -> r.getLong("pid") != 0).map(r -> r.get("checkitem")).toList());
    }

    @Test
    void checkResultsRelabelTheStatusColumn() throws Throwable {
        DynamicObject item = new DynamicObject();
        item.set("checkitem", "Unaudited bills");
        item.set("checkstate", "0");
        item.set("menuid", "/bills");
        DynamicObjectCollection items = new DynamicObjectCollection();
        items.add(item);
        Map<String, Tuple<Boolean, String>> check = new HashMap<>();
        // The keys are org id plus "_". Org 1 passed with no payload, while org 2 failed with a
        // base64-serialized collection of one failed item.
        check.put("1_", new Tuple<>(true, null));
        check.put("2_", new Tuple<>(false, SerializationUtils.serializeToBase64(items)));
        cache.put("p2checkperiod", SerializationUtils.serializeToBase64(check));
        CasClosePeriodQueryRpt rpt = new CasClosePeriodQueryRpt();
        List<Row> rows = rows(rpt.query(param("p2", true), null));
        // Check results use status "d" for a passed org and "e" for a failed one, and "" for child
        // item rows.
        assertEquals(List.of("d", "e", ""), rows.stream().map(r -> r.get("status")).toList());
        assertEquals("处理", rows.get(2).get("dealfail"));
        ReportColumn status = new ReportColumn();
        status.setFieldKey("status");
        // getColumns is called on the same instance that ran the check query, and it relabels the
        // status column to "检查结果".
        rpt.getColumns(List.<AbstractReportColumn>of(status));
        assertEquals("检查结果", status.getCaption().getLocaleValue());

        // Without periodcloseorg, the org comes from RequestContext: org 2, plus 0 on its child
        // row. The org id is reset afterwards so later tests see 0.
        RequestContext.get().setOrgId(2L);
        assertEquals(List.of(2L, 0L), rows(rpt.query(param("p2", false), null)).stream().map(r -> r.get("org")).toList());
        RequestContext.get().setOrgId(0L);
    }
}
