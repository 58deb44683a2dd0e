/*
 * One entry of a form's cross-tenant link set: the entry key and the table of its link rows.
 */
package kd.bos.entity;

/**
 * 跨租户关联关系设置项
 */
public class CtLinkSetItemElement {

    private String ctLinkEntityKey;
    private String ctTableName;

    public String getCtLinkEntityKey() {
        return ctLinkEntityKey;
    }

    public void setCtLinkEntityKey(String ctLinkEntityKey) {
        this.ctLinkEntityKey = ctLinkEntityKey;
    }

    public String getCtTableName() {
        return ctTableName;
    }

    public void setCtTableName(String ctTableName) {
        this.ctTableName = ctTableName;
    }
}
