// Stand-in of the platform: how a form is shown (here: its app id).
package kd.bos.form;

public class FormShowParameter {
    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
