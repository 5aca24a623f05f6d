// Stand-in of the platform: the current request's context (org, user, trace id) that the host sets.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    /**
     * Shared by all threads here, unlike the platform, which keeps one per thread.
     */
    private static RequestContext current = new RequestContext();
    private long orgId;
    private long userId;
    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTraceId() {
        return traceId;
    }
}
