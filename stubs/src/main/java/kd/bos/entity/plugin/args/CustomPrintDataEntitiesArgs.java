// Stand-in of the platform: the arguments of a custom print data source request.
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class CustomPrintDataEntitiesArgs {
    private final String dataSourceName;
    private final Object source;
    private final List<DynamicObject> dataEntities = new ArrayList<>();

    public CustomPrintDataEntitiesArgs(String dataSourceName, Object source) {
        this.dataSourceName = dataSourceName;
        this.source = source;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    /** The data provider of the printed page (a ReportDataProvider for a report). */
    public Object getSource() {
        return source;
    }

    /** The rows the plug-in gives (mutable). */
    public List<DynamicObject> getDataEntities() {
        return dataEntities;
    }
}
