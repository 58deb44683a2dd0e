/*
 * Overwrites both event values, replacing whatever was set earlier with false and null.
 */
package kd.bos.entity.ctbotp.plugin.look;

/**
 * 默认追踪插件：不授权查看，不指定用户。
 */
public class CtLookPlugInDefault implements ICtLookPlugIn {

    @Override
    public void beforeCreateUrl(BeforeCreateUrlArgs e) {
        e.setCtHasRight(Boolean.FALSE);
        e.setCtUser(null);
    }
}
