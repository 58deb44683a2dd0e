/*
 * Maps a check box: true for true, 1 or "true", false for anything else (also for no value).
 */
package kd.bos.service.ctbotp.convert.mapping;

/**
 * 复选框字段映射
 */
public class CtMappingCheckBoxField extends CtMappingField {

    @Override
    protected String toText(Object value) {
        String text = String.valueOf(value);
        return String.valueOf(Boolean.TRUE.equals(value) || "1".equals(text) || "true".equalsIgnoreCase(text));
    }
}
