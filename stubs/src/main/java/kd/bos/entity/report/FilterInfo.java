// Stand-in of the platform: the filter of a report query, its items by property name.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private final List<FilterItemInfo> tableHeadFilterItems = new ArrayList<>();

    /** Adds an item; an item of the same name is replaced. */
    public void addFilterItem(String propName, Object value) {
        filterItems.removeIf(item -> item.getPropName().equals(propName));
        filterItems.add(new FilterItemInfo(propName, value));
    }

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    /** The filters set on the report's column heads (mutable). */
    public List<FilterItemInfo> getTableHeadFilterItems() {
        return tableHeadFilterItems;
    }

    public Object getValue(String propName) {
        FilterItemInfo item = item(propName);
        return item == null ? null : item.getValue();
    }

    public String getString(String propName) {
        FilterItemInfo item = item(propName);
        return item == null ? null : item.getString();
    }

    public int getInt(String propName) {
        FilterItemInfo item = item(propName);
        return item == null ? 0 : item.getInt();
    }

    /** A Boolean, or the text "true". */
    public boolean getBoolean(String propName) {
        Object value = getValue(propName);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public Date getDate(String propName) {
        Object value = getValue(propName);
        return value instanceof Date ? (Date) value : null;
    }

    public DynamicObject getDynamicObject(String propName) {
        Object value = getValue(propName);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        Object value = getValue(propName);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    private FilterItemInfo item(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }
}
