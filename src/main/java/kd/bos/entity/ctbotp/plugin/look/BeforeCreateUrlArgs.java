/*
 * Filled in by plug-ins before a url is built; ctHasRight is a boxed Boolean, so it reads null
 * until a plug-in sets it.
 */
package kd.bos.entity.ctbotp.plugin.look;

/**
 * 生成追踪url前的事件参数：是否授权查看与查看用户。
 */
public class BeforeCreateUrlArgs {

    private Boolean ctHasRight;
    private String ctUser;

    public Boolean getCtHasRight() {
        return ctHasRight;
    }

    public void setCtHasRight(Boolean ctHasRight) {
        this.ctHasRight = ctHasRight;
    }

    public String getCtUser() {
        return ctUser;
    }

    public void setCtUser(String ctUser) {
        this.ctUser = ctUser;
    }
}
