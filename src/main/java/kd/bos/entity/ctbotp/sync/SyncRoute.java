/*
 * Plain holder of one route's six codes and keys, with no checks or logic.
 */
package kd.bos.entity.ctbotp.sync;

/**
 * 实体级同步路线：源租户账套实体到目标租户账套实体。
 */
public class SyncRoute {

    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;

    /**
     * Accessor names follow no single case pattern, e.g. getStenantCode beside getsAccountId and
     * gettAccountId. JavaBeans introspection derives property names from these methods, so
     * renaming one changes the name under which that property is seen.
     */
    public String getStenantCode() {
        return sTenantCode;
    }

    public void setStenantCode(String sTenantCode) {
        this.sTenantCode = sTenantCode;
    }

    public String getsAccountId() {
        return sAccountId;
    }

    public void setsAccountId(String sAccountId) {
        this.sAccountId = sAccountId;
    }

    public String getsEntityKey() {
        return sEntityKey;
    }

    public void setsEntityKey(String sEntityKey) {
        this.sEntityKey = sEntityKey;
    }

    public String getTtenantCode() {
        return tTenantCode;
    }

    public void setTtenantCode(String tTenantCode) {
        this.tTenantCode = tTenantCode;
    }

    public String gettAccountId() {
        return tAccountId;
    }

    public void settAccountId(String tAccountId) {
        this.tAccountId = tAccountId;
    }

    public String gettEntityKey() {
        return tEntityKey;
    }

    public void settEntityKey(String tEntityKey) {
        this.tEntityKey = tEntityKey;
    }
}
