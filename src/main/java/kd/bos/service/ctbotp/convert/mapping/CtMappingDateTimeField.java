/*
 * Maps a date-time field: the value is sent as "yyyy-MM-dd HH:mm:ss".
 */
package kd.bos.service.ctbotp.convert.mapping;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间字段映射
 */
public class CtMappingDateTimeField extends CtMappingField {

    protected String getPattern() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    @Override
    protected String toText(Object value) {
        return value instanceof Date ? new SimpleDateFormat(getPattern()).format((Date) value) : super.toText(value);
    }
}
