// Stand-in of the platform: the base of a report's data plug-in.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    /** The report rows for a query. */
    public abstract DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable;

    /** The report's columns; a plug-in may change them. */
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }
}
