/*
 * Maps each link sync status to the one-letter code that getStatus returns.
 */
package kd.bos.entity.ctbotp.constants;

/**
 * 关联关系同步状态：S 成功，F 失败。
 */
public enum LkSyncStatusEnum {
    S("S"), F("F");

    private final String status;

    LkSyncStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
