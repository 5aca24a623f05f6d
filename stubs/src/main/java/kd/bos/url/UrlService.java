// Stand-in of the platform: the web address of the platform (system property kd.url).
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("kd.url", "http://localhost:8080/");
    }
}
