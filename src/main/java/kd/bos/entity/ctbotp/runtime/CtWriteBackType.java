/*
 * values() returns Add, Lessen and Cover in this order; reordering the constants changes each
 * one's ordinal.
 */
package kd.bos.entity.ctbotp.runtime;

/**
 * @Description 回写类型：累加、扣减、覆盖
 */
public enum CtWriteBackType {
    Add,
    Lessen,
    Cover
}
