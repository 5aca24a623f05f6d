/*
 * Hooks the report query check: every filter item is copied into a map under its property name,
 * subclasses normalize and then validate the map, and the result is stored as JSON in the query's
 * custom parameters under QING_FILTER for the analysis data plugin.
 */
package kd.fi.cas.report.qing;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.util.JSONUtils;

/**
 * 轻分析过滤表单插件基类：查询时把过滤条件整理为 map，以 JSON 交给轻分析取数插件
 */
public abstract class AbstractCasQingAnlsListPlugin extends AbstractReportFormPlugin {

    public static final String QING_FILTER = "qingfilter";

    /** 整理 map 中的过滤值（如多选基础资料转为 id 列表） */
    protected abstract void initOtherQueryParam(Map<String, Object> paramMap);

    /** 校验整理后的过滤值 */
    protected abstract void verifyQueryParam(Map<String, Object> paramMap);

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        Map<String, Object> paramMap = new HashMap<>();
        // A later item with the same property name overwrites an earlier one.
        for (FilterItemInfo item : queryParam.getFilter().getFilterItems()) {
            paramMap.put(item.getPropName(), item.getValue());
        }
        initOtherQueryParam(paramMap);
        verifyQueryParam(paramMap);
        queryParam.getCustomParam().put(QING_FILTER, JSONUtils.toString(paramMap));
        return super.verifyQuery(queryParam);
    }
}
