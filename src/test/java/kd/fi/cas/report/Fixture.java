package kd.fi.cas.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import example.SampleData;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The example's sample data in the store, and filters as the report forms send them. */
public final class Fixture {
    static {
        SampleData.load();
    }

    public static DynamicObject obj(String entity, long id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObjectCollection objs(String entity, long... ids) {
        DynamicObjectCollection coll = new DynamicObjectCollection();
        for (long id : ids) {
            coll.add(obj(entity, id));
        }
        return coll;
    }

    public static Date date(String ymd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(ymd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static ReportQueryParam param(Object... items) {
        ReportQueryParam param = new ReportQueryParam();
        for (int i = 0; i < items.length; i += 2) {
            param.getFilter().addFilterItem((String) items[i], items[i + 1]);
        }
        return param;
    }

    /** The summary report by date, 2024-03-05 to 2024-03-06, both orgs, CNY report currency. */
    public static ReportQueryParam summaryByDate(String unit) {
        return param("org", objs("bos_org", 1, 2), "timetype", 2, "datefrom", date("2024-03-05"), "dateto", date("2024-03-06"),
                "category", "3", "seldimension", 1, "statisticunit", unit, "exratetable", obj("bd_exratetable", 10),
                "calccurrency", obj("bd_currency", 1), "exchangedate", date("2024-03-06"), "showsubtotal", true);
    }

    /** The day report of 2024-03-05, both orgs, CNY report currency. */
    public static ReportQueryParam day(Object orgs) {
        return param("filter_company", orgs, "category", 3, "filter_date", date("2024-03-05"), "seldimension", 1,
                "filter_currencyunit", "Original", "exratetable", obj("bd_exratetable", 10), "filter_currency", obj("bd_currency", 1),
                "exchangedate", date("2024-03-05"), "showsubtotal", true);
    }

    public static List<Row> rows(DataSet ds) {
        List<Row> rows = new ArrayList<>();
        ds.forEach(r -> rows.add(RowUtil.persist(r)));
        return rows;
    }

    public static Row find(List<Row> rows, String field, Object value) {
        return rows.stream().filter(r -> value.equals(r.get(field))).findFirst().orElseThrow();
    }
}
