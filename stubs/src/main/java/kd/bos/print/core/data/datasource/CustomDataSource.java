// Stand-in of the platform: a custom data source of a print template (its name and the printed page).
package kd.bos.print.core.data.datasource;

public class CustomDataSource {
    private final String dsName;
    private final String pageId;

    public CustomDataSource(String dsName, String pageId) {
        this.dsName = dsName;
        this.pageId = pageId;
    }

    public String getDsName() {
        return dsName;
    }

    public String getPageId() {
        return pageId;
    }
}
