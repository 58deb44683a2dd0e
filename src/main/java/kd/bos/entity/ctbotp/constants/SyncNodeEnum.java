/*
 * Has one constant, TARGET, and no value or other members.
 */
package kd.bos.entity.ctbotp.constants;

/**
 * 同步中的一端：源单所在端或目标单所在端。
 */
public enum SyncNodeEnum {
    TARGET
}
