// Stand-in of the platform: localised texts (one language here: the text itself).
package kd.bos.dataentity.resource;

public class ResManager {

    /** The text as given; id and project name the translation, args are unused. */
    public static String loadKDString(String text, String id, String project, Object... args) {
        return text;
    }
}
