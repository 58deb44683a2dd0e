/*
 * How a target field of a convert rule gets its value: copied from a source field, computed by a
 * formula over source fields, taken from the first of several conditions that holds, or a
 * constant (the formula's literal).
 */
package kd.bos.entity.ctbotp;

/**
 * 字段取值方式
 */
public enum CtFieldConvertType {
    SourceField, Formula, ByCondition, CONSTANT
}
