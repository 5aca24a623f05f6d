/*
 * Organization lookups: ids from query results, the bankroll organizations a user may access for a
 * permission item, and an organization's base currency from its cash management init.
 * getAuthBankOrgIds and getAuthorizedBankOrgId share one path, in which permitted organizations
 * are narrowed by the fisbankroll flag and ordered by id.
 */
package kd.fi.cas.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.PermissionStandIn;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织工具
 */
public class OrgHelper {

    /** 取每行的 id */
    public static List<Long> getIdList(DynamicObjectCollection coll) {
        List<Long> ids = new ArrayList<>(coll.size());
        for (DynamicObject o : coll) {
            ids.add(o.getLong("id"));
        }
        return ids;
    }

    /** 用户有权的资金组织（fisbankroll），按 id 排序 */
    public static Set<Long> getAuthBankOrgIds(long userId, String appId, String entity, String permItem) {
        // The LinkedHashSet keeps the id order of the list.
        return new LinkedHashSet<>(getAuthorizedBankOrgId(userId, appId, entity, permItem));
    }

    /** 用户有权的资金组织（fisbankroll），按 id 排序 */
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entity, String permItem) {
        List<Long> permOrgs = PermissionStandIn.getAllPermOrgs(userId, appId, entity, permItem);
        QFilter[] filters = new QFilter[]{new QFilter("id", "in", permOrgs), new QFilter("fisbankroll", "=", true)};
        return getIdList(QueryServiceHelper.query("OrgHelper.getAuthorizedBankOrgId", "bos_org", "id", filters, "id"));
    }

    /** 组织现金管理初始化的本位币，未初始化为 null */
    public static DynamicObject getBaseCurrency(Long orgId) {
        DynamicObject init = PeriodHelper.getCasInitInfo(orgId);
        // Null both when the organization has no init record and when the init has no currency.
        return init == null ? null : init.getDynamicObject("currency");
    }
}
