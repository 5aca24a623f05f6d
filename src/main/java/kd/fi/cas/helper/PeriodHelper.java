/*
 * Date and period helpers: compare periods by begin date, load an organization's cash management
 * init, find the period that contains a date, and reduce a Date to a calendar day. getPeriodByDate
 * uses getCasInitInfo for the period type and toDay for the day, so the match is by day in the
 * JVM's zone.
 */
package kd.fi.cas.helper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 期间工具
 */
public class PeriodHelper {

    /** a 的开始日期早于 b 的开始日期；任一为空时为 false */
    public static boolean before(DynamicObject a, DynamicObject b) {
        if (a == null || b == null) {
            return false;
        }
        return a.getDate("begindate").before(b.getDate("begindate"));
    }

    /** 组织的现金管理初始化（汇率表、本位币、期间类型为嵌套对象），没有时为 null */
    public static DynamicObject getCasInitInfo(Long orgId) {
        // First finds the init id by organization, then loads the full object from cache so that
        // nested fields such as periodtype and currency can be read.
        DynamicObject init = QueryServiceHelper.queryOne("cas_cashmgtinit", "id", new QFilter[]{new QFilter("org", "=", orgId)});
        if (init == null) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(init.getLong("id"),
                EntityMetadataCache.getDataEntityType("cas_cashmgtinit"));
    }

    /** 组织初始化期间类型下包含该日期（按天）的期间，没有时为 null */
    public static DynamicObject getPeriodByDate(Long orgId, Date date) {
        DynamicObject init = getCasInitInfo(orgId);
        if (init == null || init.getDynamicObject("periodtype") == null) {
            return null;
        }
        java.sql.Date day = java.sql.Date.valueOf(toDay(date));
        // Both bounds are inclusive, so a date on a period's first or last day matches; with no
        // init or no period type, null is returned before any period query.
        QFilter[] filters = new QFilter[]{new QFilter("periodtype", "=", init.getDynamicObject("periodtype").getPkValue()),
                new QFilter("begindate", "<=", day), new QFilter("enddate", ">=", day)};
        return QueryServiceHelper.queryOne("bd_period", "id, number, name, periodtype, begindate, enddate", filters);
    }

    /** 日期所在的天（按 JVM 时区） */
    public static LocalDate toDay(Date date) {
        // The same instant can give different days under different JVM time zones; date must be
        // non-null.
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
