/*
 * Limits an F7 organization list to organizations that the current user may access as bankroll
 * organizations and that also appear in a given id list.
 */
package kd.fi.cas.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.fi.cas.helper.LspWapper;
import kd.fi.cas.helper.OrgHelper;

/**
 * F7 过滤工具
 */
public class F7FilterUtil {

    /**
     * 组织 F7 只显示当前用户有权的资金组织中属于 orgIds 的组织
     */
    public static void bankrollOrgF7QFilter(BeforeF7SelectEvent event, String appId, String entity, String permItem,
                                            List<Long> orgIds) {
        // Keeps the id order of the permitted set; an id in orgIds without permission is dropped,
        // and so is a permitted id that is not in orgIds.
        List<Long> ids = OrgHelper.getAuthBankOrgIds(RequestContext.get().getCurrUserId(), appId, entity, permItem)
                .stream().filter(orgIds::contains).collect(Collectors.toList());
        new LspWapper(event).setFilters(new QFilter[]{new QFilter("id", "in", ids)});
    }
}
