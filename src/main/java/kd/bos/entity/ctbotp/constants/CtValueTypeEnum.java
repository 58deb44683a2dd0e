/*
 * The kind of value a mapped field carries to the target: plain text, one base-data row, a
 * language-keyed text, or a list of base-data rows.
 */
package kd.bos.entity.ctbotp.constants;

/**
 * 字段值类型
 */
public enum CtValueTypeEnum {
    SIMPLE, BASEDATA, KEYVALUE, BASEDATALIST
}
