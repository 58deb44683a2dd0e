/*
 * Maps each sync model to the string code that getValue returns: "0" or "1".
 */
package kd.bos.entity.ctbotp.constants;

/**
 * 同步模式：NORMAL 普通单据，MIRROR 镜像单据。
 */
public enum SyncModelEnum {
    NORMAL("0"), MIRROR("1");

    private final String value;

    SyncModelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
