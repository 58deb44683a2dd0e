/*
 * Resolves tenant routing rows from the bos_ctbotp_tenantpath entity, either by route number or by
 * a source and target tenant pair; both lookups read through the cache.
 */
package kd.bos.service.ctbotp.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description 租户路由工具类
 */
public class CtTenantPathUtils {

    private static String KEY_BOS_CTBOTP_TENANTPATH = "bos_ctbotp_tenantpath";
    private static String KEY_NUMBER = "number";

    /**
     * 根据租户路由编号查询数据库信息
     * @param tenantPathNumber
     * @return
     */
    public static DynamicObject getTenantPath(String tenantPathNumber) {
        // A null or blank number returns null without any query.
        if (StringUtils.isBlank(tenantPathNumber)){
            return null;
        }
        QFilter[] filter = new QFilter[1];
        filter[0] = new QFilter(KEY_NUMBER,"=",tenantPathNumber);

        // loadSingleFromCache serves the row from the platform cache instead of querying each
        // time.
        DynamicObject tenantPath = BusinessDataServiceHelper.loadSingleFromCache(KEY_BOS_CTBOTP_TENANTPATH, filter);
        return tenantPath;
    }

    /**
     * 获取路由编码
     * @param sourceTenantId
     * @param sourceAccountId
     * @param targetTenantId
     * @param targetAccountId
     * @return
     */
    public static String getTenantPathNumber(String sourceTenantId, String sourceAccountId, String targetTenantId, String targetAccountId) {
        // Each tenant is found by tenant id, account id and enabled flag; their primary keys then
        // select the route whose sourcetenant and targettenant match, and that route's number is
        // returned.
        DynamicObject sourceTenant = CtBotpTenantUtils.getTenantInfoById(sourceTenantId, sourceAccountId);
        DynamicObject targetTenant = CtBotpTenantUtils.getTenantInfoById(targetTenantId, targetAccountId);
        if (sourceTenant == null || targetTenant == null) {
            return null;
        }
        QFilter[] filter = new QFilter[2];
        filter[0] = new QFilter("sourcetenant","=",sourceTenant.getPkValue());
        filter[1] = new QFilter("targettenant","=",targetTenant.getPkValue());
        DynamicObject tenantPath = BusinessDataServiceHelper.loadSingleFromCache(KEY_BOS_CTBOTP_TENANTPATH, filter);
        String number = tenantPath == null ? null : tenantPath.getString(KEY_NUMBER);
        return number;
    }
}
