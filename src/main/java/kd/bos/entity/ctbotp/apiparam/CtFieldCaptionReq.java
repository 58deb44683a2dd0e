/*
 * Request of getFieldCaption: a source form, a field key (dotted for a referenced property) and the
 * language of the caption.
 */
package kd.bos.entity.ctbotp.apiparam;

/**
 * 获取字段描述参数
 */
public class CtFieldCaptionReq {

    private String sourceEntityNumber;
    private String fieldPropName;
    private String localId;

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getFieldPropName() {
        return fieldPropName;
    }

    public void setFieldPropName(String fieldPropName) {
        this.fieldPropName = fieldPropName;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
