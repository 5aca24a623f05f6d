// Stand-in of the platform: the base of a report's filter form plug-in.
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Control;
import kd.bos.mvc.report.ReportView;

public abstract class AbstractReportFormPlugin {
    private ReportView view;

    /** Host entry: binds the plug-in to its view (the ReportView constructor does it). */
    public void setView(ReportView view) {
        this.view = view;
    }

    public ReportView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public Control getControl(String key) {
        return view.getControl(key);
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    /** Whether the query may run. */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }
}
