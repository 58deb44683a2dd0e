/*
 * How the values of source rows merged into one target row combine.
 */
package kd.bos.entity.ctbotp;

/**
 * 字段汇总方式
 */
public enum CtFieldSumType {
    First, Sum, Average, Count, Max, Min
}
