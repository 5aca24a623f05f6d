/*
 * Turns the report filter map into ORM query conditions: getFilterOrgIds reads the selected
 * organization ids from the filter_company entry, initOrgFilter wraps them in an org.id "in"
 * condition, and initCasReportFilter adds a bookdate upper bound on top of that condition.
 */
package kd.fi.cas.report.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * description: 过滤参数的解析工具类
 *
 */
public class ReportFilterParamHelper {

    public static QFilter initOrgFilter(Map<String, Object> paramMap) {
        // 初始化筛选条件 - 组织 - 业务单元的标识
        List<Long> comList = ReportFilterParamHelper.getFilterOrgIds(paramMap);
        // Stays null when no organization is selected, so callers get no organization condition at
        // all rather than an "in" test against an empty list.
        QFilter ofilter = null;
        if (comList.size() > 0) {
            ofilter = new QFilter("org.id", "in", comList);
        }
        return ofilter;
    }

    /**
     * 初始化报表筛选条件：组织和日期；未选组织时数组中为 null
     */
    public static QFilter[] initCasReportFilter(Map<String, Object> paramMap) {
        // 初始化筛选条件 - 组织 - 业务单元的标识
        QFilter filter = ReportFilterParamHelper.initOrgFilter(paramMap);
        // 初始化筛选条件 - 日期
        Date bookdate = (Date) paramMap.get("filter_date");
        // The date bound is attached only to an existing organization filter; with no organization
        // selected the date is dropped and the single array element is null.
        if (filter != null) {
            filter = filter.and("bookdate", "<=", bookdate);
        }

        return new QFilter[] {filter};
    }

	/**
     * 获取过滤条件中选定的组织的标识
     */
    public static List<Long> getFilterOrgIds(Map<String, Object> paramMap) {
        List<Long> returns = new ArrayList<>(16);
        // 组织
        Object companys = paramMap.get("filter_company");
        if (companys == null || companys == "") {
            return returns;
        }
        // filter_company arrives either as a collection of organization objects, whose id fields
        // are read, or otherwise as a list of ids that is copied as it is.
        if (companys instanceof DynamicObjectCollection) {
            if (companys != null) {
                DynamicObjectCollection companyCols = (DynamicObjectCollection) companys;
                for (DynamicObject company : companyCols) {
                    returns.add(company.getLong("id"));
                }
            }
        } else {
            List<Long> orgIds = (List<Long>) paramMap.get("filter_company");
            returns.addAll(orgIds);
        }
        return returns;
    }

}
