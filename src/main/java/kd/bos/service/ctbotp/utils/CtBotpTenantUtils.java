/*
 * Looks up tenant rows in the ctsy_tenant entity by enabled flag, tenant type, number or id, and
 * fetches bill data from another tenant through the open API. Lookups build QFilter arrays, call
 * BusinessDataServiceHelper, and wrap the row in TenantInfo where a typed result is returned.
 * getCtTrackDataEntity chains a JSON request body, an API post and two JSON parses.
 */
package kd.bos.service.ctbotp.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.CtTrackDataEntity;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.tenant.TenantInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
* @Description ctbotp租户工具类
*/
public class CtBotpTenantUtils {

    /**
     * Entity name queried by every lookup in this class.
     */
    private static String CTSY_TENANT = "ctsy_tenant";

    /**
     * 获取集团级租户信息
     * @return
     */
    public static TenantInfo getGroupTenantInfo(){
        List<QFilter> qFilters = new ArrayList<>(8);
        // Matches enabled rows whose tenant type is "0"; loadSingle gives a single row.
        qFilters.add(new QFilter("enable", "=", "1"));
        qFilters.add(new QFilter("tenanttype", "=", "0"));
        DynamicObject tenant = BusinessDataServiceHelper.loadSingle(CTSY_TENANT, qFilters.toArray(new QFilter[0]));
        if (tenant == null) {
            return null;
        }
        return TenantInfo.create(tenant.getString("tenantid"), tenant.getString("accountid"));
    }

    /**
     * 获得源单据信息
     * @param tenantCode
     * @param accountId
     * @param billNumber
     * @param billId
     * @return
     */
    public static CtTrackDataEntity getCtTrackDataEntity(String tenantCode, String accountId, String billNumber, Long billId){
        Map<String , Object> body = new HashMap<>();
        // The request body goes out as JSON with the keys entityNumber and id.
        body.put("entityNumber", billNumber);
        body.put("id", billId);
        String openApiResultStr = CtBotpApiUtils.post(tenantCode, accountId, CtApiUrlEnum.GETBILLDATA,
            SerializationUtils.toJsonString(body));

        Map<String , Object> openApiResult = SerializationUtils.fromJsonString(openApiResultStr, Map.class);

        // The response's data entry is turned to text with toString and parsed again as
        // CtTrackDataEntity, so it must hold JSON text; a missing entry makes toString throw
        // NullPointerException.
        return SerializationUtils.fromJsonString(openApiResult.get("data").toString(), CtTrackDataEntity.class);
    }

    /**
     * 查询租户信息
     * @param tenantId
     * @param accountId
     * @return
     */
    public static DynamicObject getTenantInfoById(String tenantId, String accountId){
        // Tenant id, account id and enabled flag must all match, so a disabled tenant yields no
        // row; the raw DynamicObject is returned.
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("tenantid", "=", tenantId);
        qFilters[1]= new QFilter("accountid", "=", accountId);
        qFilters[2]= new QFilter("enable", "=", "1");
        DynamicObject tenant = BusinessDataServiceHelper.loadSingle(CTSY_TENANT, qFilters);

        return tenant;
    }
    /*
    查询所有的启用的租户信息
     */
    public static DynamicObject[]  getEnableTenant(){
        QFilter qFilter = new QFilter("enable", "=", "1");
        // Loads only the name, tenantid and accountid fields of every enabled tenant.
        DynamicObject[] tenants = BusinessDataServiceHelper.load(CTSY_TENANT, "name,tenantid,accountid", new QFilter[]{qFilter});

        return tenants;
    }
    /*
    根据编号查询租户信息
     */
    public static TenantInfo getTenantInfoByNumber(String number){
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter("number", "=", number);
        DynamicObject tenant = BusinessDataServiceHelper.loadSingle(CTSY_TENANT, qFilters);
        // An unknown number returns null; unlike the other lookups, this one does not filter on
        // the enabled flag.
        if (tenant == null ){
            return null;
        }
        return TenantInfo.create(tenant.getString("tenantid"), tenant.getString("accountid"),tenant.getString("number"),tenant.getLong("id"));
    }

    /**
     * 根据id查询租户信息
     * @param id
     * @return
     */
    public static TenantInfo getTenantInfoById(Long id) {
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter("id", "=", id);
        DynamicObject tenant = BusinessDataServiceHelper.loadSingle(CTSY_TENANT, qFilters);
        if (tenant == null){
            return null;
        }
        // Same as the number lookup, but the TenantInfo is created without the row id.
        return TenantInfo.create(tenant.getString("tenantid"), tenant.getString("accountid"), tenant.getString("number"));
    }
}
