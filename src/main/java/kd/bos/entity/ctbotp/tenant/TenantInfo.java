/*
 * Value of a tenant built through the create overloads. The shorter overloads pass null for number
 * and id, so getNumber and getId return null unless the four-argument form was used. There are no
 * setters, and the implicit public constructor yields an instance whose fields are all null.
 */
package kd.bos.entity.ctbotp.tenant;

/**
 * 租户信息：租户编码、数据中心，及租户资料的编号和id
 */
public class TenantInfo {

    private String tenantId;
    private String accountId;
    private String number;
    private Long id;

    public static TenantInfo create(String tenantId, String accountId) {
        return create(tenantId, accountId, null, null);
    }

    public static TenantInfo create(String tenantId, String accountId, String number) {
        return create(tenantId, accountId, number, null);
    }

    public static TenantInfo create(String tenantId, String accountId, String number, Long id) {
        TenantInfo info = new TenantInfo();
        info.tenantId = tenantId;
        info.accountId = accountId;
        info.number = number;
        info.id = id;
        return info;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getNumber() {
        return number;
    }

    public Long getId() {
        return id;
    }
}
