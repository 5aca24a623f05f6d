// Stand-in of the platform: the base of a report column.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
