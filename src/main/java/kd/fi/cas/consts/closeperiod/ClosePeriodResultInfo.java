/*
 * Immutable, serializable record of one organization's period close outcome: the organization id,
 * whether it succeeded, and a request id.
 */
package kd.fi.cas.consts.closeperiod;

import java.io.Serializable;

/**
 * 一个组织的关账结果
 */
public class ClosePeriodResultInfo implements Serializable {

    /**
     * A fixed version id keeps serialized results readable as long as the field set does not
     * change.
     */
    private static final long serialVersionUID = 1L;

    private final Long org;
    private final boolean success;
    private final String requestId;

    public ClosePeriodResultInfo(Long org, boolean success, String requestId) {
        this.org = org;
        this.success = success;
        this.requestId = requestId;
    }

    public Long getOrg() {
        return org;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getRequestId() {
        return requestId;
    }
}
