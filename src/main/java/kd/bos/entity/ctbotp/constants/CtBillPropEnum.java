/*
 * Which property of a base-data row a value names: its id or its number.
 */
package kd.bos.entity.ctbotp.constants;

/**
 * 基础资料属性
 */
public enum CtBillPropEnum {
    ID
}
