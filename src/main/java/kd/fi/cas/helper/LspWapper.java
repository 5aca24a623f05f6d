/*
 * Takes the list show parameter out of an F7 select event so that filters can be set on the list
 * it opens.
 */
package kd.fi.cas.helper;

import java.util.ArrayList;
import java.util.Arrays;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * F7 列表显示参数的包装，用于设置列表过滤
 */
public class LspWapper {

    private final ListShowParameter lsp;

    public LspWapper(BeforeF7SelectEvent event) {
        // The event's show parameter must be a ListShowParameter, or the cast throws
        // ClassCastException.
        this.lsp = (ListShowParameter) event.getFormShowParameter();
    }

    /** 以这些条件作为 F7 列表的过滤 */
    public void setFilters(QFilter[] filters) {
        // Replaces the list's QFilters with a new mutable list copied from the array.
        lsp.getListFilterParameter().setQFilters(new ArrayList<>(Arrays.asList(filters)));
    }
}
