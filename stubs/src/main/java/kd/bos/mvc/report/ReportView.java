// Stand-in of the platform: the view of a report page; as a filter form it binds its plug-in, model and controls.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView {
    private final String pageId;
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private AbstractReportFormPlugin plugin;
    private ReportDataModel model;
    private ReportQueryParam queryParam;

    /** A report page known by its page id only (its query param set by the host). */
    public ReportView(String pageId) {
        this.pageId = pageId;
    }

    /** A filter form bound to its plug-in; the model's fields come from forms/&lt;formId&gt;.fields. */
    public ReportView(String pageId, String formId, String appId, AbstractReportFormPlugin plugin) {
        this(pageId);
        this.plugin = plugin;
        this.model = new ReportDataModel(formId, plugin);
        formShowParameter.setAppId(appId);
        plugin.setView(this);
    }

    public String getPageId() {
        return pageId;
    }

    /** Host entry: shows the form, calling the plug-in's registerListener then afterCreateNewData. */
    public void open() {
        plugin.registerListener(new EventObject(this));
        plugin.afterCreateNewData(new EventObject(this));
    }

    /**
     * Host entry: the user presses query. The param gets every field of the model: a many-field the
     * collection of its objects, a one-field its object, a plain field its value (null when unset).
     * The plug-in's verifyQuery decides; the param is kept either way.
     */
    public boolean query() {
        ReportQueryParam param = new ReportQueryParam();
        for (Map.Entry<String, ReportDataModel.Field> field : model.fields.entrySet()) {
            Object value = model.getValue(field.getKey());
            if ("many".equals(field.getValue().kind())) {
                DynamicObjectCollection objects = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    objects.add(row.getDynamicObject("fbasedataid"));
                }
                value = objects;
            }
            param.getFilter().addFilterItem(field.getKey(), value);
        }
        boolean verified = plugin.verifyQuery(param);
        queryParam = param;
        return verified;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    /** The control of a basedata field (one per field); null for any other key. */
    public Control getControl(String key) {
        ReportDataModel.Field field = model.fields.get(key);
        if (field == null || "plain".equals(field.kind())) {
            return null;
        }
        return controls.computeIfAbsent(key, k -> new BasedataEdit());
    }

    /**
     * The showTime argument is ignored and the message is only recorded for getTips, whereas the
     * platform shows the tip to the user for that time.
     */
    public void showTipNotification(String message, Integer showTime) {
        tips.add(message);
    }

    /** Host entry: the tips shown so far, in order. */
    public List<String> getTips() {
        return tips;
    }
}
