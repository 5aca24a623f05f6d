// Stand-in of the platform: the print data provider of a report, holding its query parameter.
package kd.bos.servicehelper.print.dataprovider;

import kd.bos.entity.report.ReportQueryParam;

public class ReportDataProvider {
    private final ReportQueryParam queryParam;

    public ReportDataProvider(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }
}
