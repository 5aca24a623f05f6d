// Stand-in of the platform: the permission service; here every user holds every org.
package kd.bos.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionStandIn {

    /** The orgs the user may use for that entity and permission item: every org of bos_org, by id. */
    public static List<Long> getAllPermOrgs(long userId, String appId, String entity, String permItem) {
        return QueryServiceHelper.query(PermissionStandIn.class.getName(), "bos_org", "id", null, "id")
                .stream().map(org -> org.getLong("id")).collect(Collectors.toList());
    }
}
