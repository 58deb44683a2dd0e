/*
 * A single callback, whose implementations read and fill the event argument they are passed.
 */
package kd.bos.entity.ctbotp.plugin.look;

/**
 * 追踪插件：生成追踪url前调用。
 */
public interface ICtLookPlugIn {

    void beforeCreateUrl(BeforeCreateUrlArgs e);
}
