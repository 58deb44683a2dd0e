/*
 * Finds a tenant record (ctsy_tenant) of this machine's tenant registry.
 */
package kd.bos.entity.ctbotp.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 租户信息工具
 */
public class CtTenantUtil {

    private static final String CTSY_TENANT = "ctsy_tenant";

    /**
     * 根据租户编码和数据中心查询启用的租户
     */
    public static DynamicObject getTenantInfoById(String tenantId, String accountId) {
        QFilter[] qFilters = new QFilter[] {new QFilter("tenantid", "=", tenantId), new QFilter("accountid", "=", accountId),
            new QFilter("enable", "=", "1")};
        return BusinessDataServiceHelper.loadSingle(CTSY_TENANT, qFilters);
    }
}
