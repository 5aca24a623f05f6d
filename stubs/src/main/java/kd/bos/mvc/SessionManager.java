// Stand-in of the platform: the session's open views by page id.
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, Object> views = new HashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public Object getView(String pageId) {
        return views.get(pageId);
    }

    /** Host entry: opens a view under its page id. */
    public void register(String pageId, Object view) {
        views.put(pageId, view);
    }
}
