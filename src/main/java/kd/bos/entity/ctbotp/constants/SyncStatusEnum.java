/*
 * Pairs each sync-log status with a one-letter code, the same as its constant name, which
 * getStatus returns.
 */
package kd.bos.entity.ctbotp.constants;

/**
 * 同步记录状态：A 同步中，S 成功，F 失败，G 目标单已保存但提交失败，H 目标单已提交但审核失败。
 */
public enum SyncStatusEnum {
    A("A"), S("S"), F("F"), G("G"), H("H");

    private final String status;

    SyncStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
