/*
 * Pairs two CtBFRowId values as one link, with sId the upstream row and id the downstream row;
 * both start null and are set independently.
 */
package kd.bos.entity.ctbotp.runtime;

/**
 * 业务流程中的一条关联：源行 sId 到目标行 id。
 */
public class CtBFRow {

    private CtBFRowId id;
    private CtBFRowId sId;

    public CtBFRowId getId() {
        return id;
    }

    public void setId(CtBFRowId id) {
        this.id = id;
    }

    public CtBFRowId getSId() {
        return sId;
    }

    public void setSId(CtBFRowId sId) {
        this.sId = sId;
    }
}
