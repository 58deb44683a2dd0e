/*
 * The sync record of one rule version (ct_botp_rule_synclog), keyed by the version id: the rule,
 * its source and target tenant, data center and form, whether the source tenant has confirmed the
 * synchronisation (source status A: not yet, S: confirmed) and when the record last changed.
 */
package kd.bos.entity.ctbotp.syncdata;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 转换规则同步记录
 */
@DataEntityTypeAttribute(name = "ct_botp_rule_synclog", tableName = "t_ct_botp_rule_synclog")
public class SyncRuleRecord {

    /**
     * Columns are mapped through annotations on the getters, not on the fields. Each getter's
     * alias names its column in t_ct_botp_rule_synclog.
     */
    private Long id;
    private String ruleId;
    private String sourceTenant;
    private String sourceDataCenter;
    /**
     * Mapped to the column fsourceentity, whose name drops the "number" part. The same holds for
     * targetEntityNumber and ftargetentity.
     */
    private String sourceEntityNumber;
    private String targetTenant;
    private String targetDataCenter;
    private String targetEntityNumber;
    /**
     * A plain string, not a checked code: the setter stores any value, including null.
     */
    private String sourceStatus;
    private Date updateTime;

    /**
     * The only property marked as primary key, stored in fid. Saving or loading by key relies on
     * this getter keeping the annotation.
     */
    @SimplePropertyAttribute(isPrimaryKey = true, alias = "fid")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "fruleid")
    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    @SimplePropertyAttribute(alias = "fsourcetenant")
    public String getSourceTenant() {
        return sourceTenant;
    }

    public void setSourceTenant(String sourceTenant) {
        this.sourceTenant = sourceTenant;
    }

    @SimplePropertyAttribute(alias = "fsourcedatacenter")
    public String getSourceDataCenter() {
        return sourceDataCenter;
    }

    public void setSourceDataCenter(String sourceDataCenter) {
        this.sourceDataCenter = sourceDataCenter;
    }

    @SimplePropertyAttribute(alias = "fsourceentity")
    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    @SimplePropertyAttribute(alias = "ftargettenant")
    public String getTargetTenant() {
        return targetTenant;
    }

    public void setTargetTenant(String targetTenant) {
        this.targetTenant = targetTenant;
    }

    @SimplePropertyAttribute(alias = "ftargetdatacenter")
    public String getTargetDataCenter() {
        return targetDataCenter;
    }

    public void setTargetDataCenter(String targetDataCenter) {
        this.targetDataCenter = targetDataCenter;
    }

    @SimplePropertyAttribute(alias = "ftargetentity")
    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    @SimplePropertyAttribute(alias = "fsourcestatus")
    public String getSourceStatus() {
        return sourceStatus;
    }

    public void setSourceStatus(String sourceStatus) {
        this.sourceStatus = sourceStatus;
    }

    @SimplePropertyAttribute(alias = "fupdatetime")
    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * A java.util.Date set by the caller. Nothing in this class stamps it on change.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
