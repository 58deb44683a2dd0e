/*
 * Pairs each sync direction with its stored code, "1" or "2", which getValue returns.
 */
package kd.bos.entity.ctbotp.constants;

/**
 * 同步方向：FORWARD 源单下推目标单，REVERSE 目标单反写源单。
 */
public enum SyncTypeEnum {
    FORWARD("1"), REVERSE("2");

    private final String value;

    SyncTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
