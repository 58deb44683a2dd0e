/*
 * What a convert step needs to know of a source base-data field: the base-data form it refers to.
 */
package kd.bos.entity.ctbotp;

/**
 * 基础资料字段信息
 */
public class BaseDataPropInfo {

    private final String baseEntityId;

    public BaseDataPropInfo(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
