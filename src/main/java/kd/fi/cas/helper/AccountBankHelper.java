/*
 * Builds bank account query filters on the account's org.id: one overload matches any organization
 * in a list, the other matches a single organization.
 */
package kd.fi.cas.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 银行账户过滤条件
 */
public class AccountBankHelper {

    /** 账户属于这些组织 */
    public static QFilter getAccountBankFilterByOrg(List<Long> orgIds) {
        return new QFilter("org.id", "in", orgIds);
    }

    /** 账户属于该组织 */
    public static QFilter getAccountBankFilterByOrg(Long orgId) {
        return new QFilter("org.id", "=", orgId);
    }
}
