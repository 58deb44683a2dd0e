/*
 * How a target field of a convert rule gets its value: copied from a source field, or computed
 * by a formula over source fields.
 */
package kd.bos.entity.ctbotp;

/**
 * 字段取值方式
 */
public enum CtFieldConvertType {
    SourceField, Formula
}
