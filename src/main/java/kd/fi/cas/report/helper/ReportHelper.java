/*
 * Converts report table-header filter items into QFilter conditions, using a map from each header
 * field name to its query field name and Java type to choose how the value is read and how the
 * comparator is adjusted.
 */
package kd.fi.cas.report.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class ReportHelper {


	/**
	 * 将表头过滤信息 FilterItemInfo 转换为 QFilter列表，用于过滤
	 *
	 * @param tableHeadFilters 	FilterItemInfo 类的数组
	 * @param fieldKeysMap 		key:表头字段名; value: 元组 item1:查询字段名; item2:字段类型
	 *
	 * @return java.util.List<kd.bos.orm.query.QFilter>
	 */
	public static List<QFilter> tableHeadFilter2QFilters(
			List<FilterItemInfo> tableHeadFilters,
			Map<String, Tuple<String, Class<?>>> fieldKeysMap ) {


		List<QFilter> resultFilter = new ArrayList<>(tableHeadFilters.size());

		// An empty mapping returns an immutable empty list instead of the preallocated one.
		if (fieldKeysMap.isEmpty()) {
			return Collections.emptyList();
        }

		tableHeadFilters.forEach(filterItemInfo -> {
			String propName = filterItemInfo.getPropName();
			// Items whose field has no mapping are skipped without any error.
			if (!fieldKeysMap.containsKey(propName)) {
			    return;
            }

			String comparator = filterItemInfo.getCompareType();

			String sourceName = fieldKeysMap.get(propName).item1;

			Class<?> type = fieldKeysMap.get(propName).item2;

			Object value = null;
			switch (type.getSimpleName()) {
				case "String":
				    // A list value is passed through with its comparator unchanged; only a single
				    // string value is rewritten below.
				    if (filterItemInfo.getValue() instanceof List) {
                        value = filterItemInfo.getValue();
                    } else {
                        value = filterItemInfo.getString();
				        if (comparator.equalsIgnoreCase("in")) {
				            comparator = "=";
                        } else if (comparator.equals("LIKE")) {
							value = String.format("%%%s%%", value);
						} else if (comparator.equals("lIKE")) {
                            value = String.format("%s%%", value);
                        } else if (comparator.equals("like")) {
                            value = String.format("%%%s", value);
                        } else if (comparator.equalsIgnoreCase("isnull")) {
				            comparator = "=";
                        } else if (comparator.equalsIgnoreCase("notisnull")) {
                            comparator = "!=";
                        }
                    }
					break;
				case "Integer":
					value = filterItemInfo.getInt();
					break;
				case "BigDecimal":
					value = filterItemInfo.getBigDecimal();
					break;
				case "Long":
					value = filterItemInfo.getLong();
					break;
				// Any mapped type other than String, Integer, BigDecimal or Long stops the whole
				// conversion with a business exception.
				default:
					throw new KDBizException(String.format(
							ResManager.loadKDString("不支持解析该类型：%s。", "ReportHelper_0", "fi-cas-report"), type.getSimpleName()));
			}

			resultFilter.add(new QFilter(sourceName, comparator, value));
		});

		return resultFilter;
	}
}
