/*
 * Maps a date field: the value is sent as "yyyy-MM-dd".
 */
package kd.bos.service.ctbotp.convert.mapping;

/**
 * 日期字段映射
 */
public class CtMappingDateField extends CtMappingDateTimeField {

    @Override
    protected String getPattern() {
        return "yyyy-MM-dd";
    }
}
