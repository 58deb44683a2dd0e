/*
 * Stand-in for the host platform's multi-language text: values by language, zh_CN by default.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString ls = new LocaleString();
        if (map != null) {
            ls.putAll(map);
        }
        return ls;
    }

    public String getLocaleValue() {
        RequestContext ctx = RequestContext.get();
        String v = ctx == null ? null : get(ctx.getLang());
        return v != null ? v : getLocaleValue_zh_CN();
    }

    public void setLocaleValue(String value) {
        RequestContext ctx = RequestContext.get();
        put(ctx == null ? "zh_CN" : ctx.getLang(), value);
    }

    public String getLocaleValue_zh_CN() {
        String v = get("zh_CN");
        return v != null ? v : (isEmpty() ? null : values().iterator().next());
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
