/*
 * Holds one write-back field's settings, read by the logic units. CtCommitAmountLogic reads type,
 * field and qty. CtBizRuleLogic reads bizField and bizValue. CtExcessCheckLogic reads field and
 * maxField. CtCloseRowLogic reads field, maxField and closeField. A unit skips a rule whose field
 * for that unit is null.
 */
package kd.bos.service.ctbotp.track.bizentity;

import java.math.BigDecimal;

import kd.bos.entity.ctbotp.runtime.CtWriteBackType;

/**
 * @Description 回写规则：一个回写字段及各回写逻辑单元要读取的设置；未设置的字段对应的单元跳过
 */
public class CtWRule {

    /** 回写类型 */
    private CtWriteBackType writeBackType;
    /** 回写字段 */
    private String field;
    /** 回写数量 */
    private BigDecimal qty;
    /** 基本单位数量字段 */
    private String baseQtyField;
    /** 回写单位到基本单位的换算率 */
    private BigDecimal unitRate;
    /** 业务规则：回写时赋值的字段 */
    private String bizField;
    /** 业务规则：回写时赋给 bizField 的值 */
    private Object bizValue;
    /** 控制数量字段：回写字段不得超出它，达到它时关闭行 */
    private String maxField;
    /** 行关闭状态字段 */
    private String closeField;

    public CtWriteBackType getWriteBackType() {
        return writeBackType;
    }

    public void setWriteBackType(CtWriteBackType writeBackType) {
        this.writeBackType = writeBackType;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    /**
     * Passed to ICtWriteBack unchecked; nothing in the units tests it for null.
     */
    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getBaseQtyField() {
        return baseQtyField;
    }

    public void setBaseQtyField(String baseQtyField) {
        this.baseQtyField = baseQtyField;
    }

    public BigDecimal getUnitRate() {
        return unitRate;
    }

    public void setUnitRate(BigDecimal unitRate) {
        this.unitRate = unitRate;
    }

    public String getBizField() {
        return bizField;
    }

    public void setBizField(String bizField) {
        this.bizField = bizField;
    }

    public Object getBizValue() {
        return bizValue;
    }

    public void setBizValue(Object bizValue) {
        this.bizValue = bizValue;
    }

    public String getMaxField() {
        return maxField;
    }

    public void setMaxField(String maxField) {
        this.maxField = maxField;
    }

    /**
     * CtCloseRowLogic writes a Boolean into this field, true when the row reaches maxField's
     * value.
     */
    public String getCloseField() {
        return closeField;
    }

    public void setCloseField(String closeField) {
        this.closeField = closeField;
    }
}
