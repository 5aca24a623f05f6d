// Stand-in of the platform: apps by number.
package kd.bos.entity;

public class AppMetadataCache {

    /** The app of that number; here its id is the number. */
    public static AppInfo getAppInfo(String number) {
        return new AppInfo(number);
    }
}
