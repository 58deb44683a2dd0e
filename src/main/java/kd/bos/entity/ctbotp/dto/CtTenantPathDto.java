/*
 * A tenant route as another tenant sends it, mapped to the bos_ctbotp_tenantpath table. The
 * tenant codes and account ids name the two tenants; their ids are filled in on save.
 */
package kd.bos.entity.ctbotp.dto;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 租户对接路线
 */
@DataEntityTypeAttribute(name = "bos_ctbotp_tenantpath", tableName = "t_bos_ctbotp_tenantpath")
public class CtTenantPathDto implements Serializable {

    /**
     * Fixed serial version for the Serializable contract, so a compatible change to the class
     * keeps earlier serialized forms readable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Primitive key, so an unsaved instance reads 0 rather than null; it maps to the primary-key
     * column through the annotation on getFid.
     */
    private long fid;
    private String number;
    private String name;
    private String status;
    private String enable;
    /**
     * The two tenant ids are boxed Long and may stay null until filled, unlike the primitive
     * creator and modifier ids, which default to 0.
     */
    private Long sourcetenant;
    private Long targettenant;
    private long creatorid;
    private long modifierid;
    /**
     * Held by reference: the getters and setters hand out and store the same Date object, so
     * changing it outside also changes this row.
     */
    private Date createtime;
    private Date modifytime;
    /**
     * The four code and account fields below have getters without SimplePropertyAttribute, so
     * unlike the fields above they are given no column alias.
     */
    private String sourcetenantcode;
    private String sourceaccountid;
    private String targettenantcode;
    private String targetaccountid;

    /**
     * The attribute sits on the getter: alias gives the column name and isPrimaryKey marks fid as
     * the row key; the other annotated getters follow the same pattern.
     */
    @SimplePropertyAttribute(alias = "fid", isPrimaryKey = true)
    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    @SimplePropertyAttribute(alias = "fnumber")
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute(alias = "fname")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Status and enable are kept as raw strings, and no values are checked here.
     */
    @SimplePropertyAttribute(alias = "fstatus")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @SimplePropertyAttribute(alias = "fenable")
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    /**
     * Column fsourcetenantid holds the source tenant's id; the property name drops the id suffix
     * that the column has.
     */
    @SimplePropertyAttribute(alias = "fsourcetenantid")
    public Long getSourcetenant() {
        return sourcetenant;
    }

    public void setSourcetenant(Long sourcetenant) {
        this.sourcetenant = sourcetenant;
    }

    @SimplePropertyAttribute(alias = "ftargettenantid")
    public Long getTargettenant() {
        return targettenant;
    }

    public void setTargettenant(Long targettenant) {
        this.targettenant = targettenant;
    }

    @SimplePropertyAttribute(alias = "fcreatorid")
    public long getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(long creatorid) {
        this.creatorid = creatorid;
    }

    @SimplePropertyAttribute(alias = "fmodifierid")
    public long getModifierid() {
        return modifierid;
    }

    public void setModifierid(long modifierid) {
        this.modifierid = modifierid;
    }

    @SimplePropertyAttribute(alias = "fcreatetime")
    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    @SimplePropertyAttribute(alias = "fmodifytime")
    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    /**
     * Unannotated, like the other three code and account getters; the numeric tenant id is held by
     * the annotated getSourcetenant instead.
     */
    public String getSourcetenantcode() {
        return sourcetenantcode;
    }

    public void setSourcetenantcode(String sourcetenantcode) {
        this.sourcetenantcode = sourcetenantcode;
    }

    public String getSourceaccountid() {
        return sourceaccountid;
    }

    public void setSourceaccountid(String sourceaccountid) {
        this.sourceaccountid = sourceaccountid;
    }

    public String getTargettenantcode() {
        return targettenantcode;
    }

    public void setTargettenantcode(String targettenantcode) {
        this.targettenantcode = targettenantcode;
    }

    public String getTargetaccountid() {
        return targetaccountid;
    }

    public void setTargetaccountid(String targetaccountid) {
        this.targetaccountid = targetaccountid;
    }
}
