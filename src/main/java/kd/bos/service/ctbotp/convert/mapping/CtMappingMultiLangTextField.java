/*
 * Maps a multi-language text: the text in the current language is sent.
 */
package kd.bos.service.ctbotp.convert.mapping;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 多语言文本字段映射
 */
public class CtMappingMultiLangTextField extends CtMappingField {

    @Override
    protected String toText(Object value) {
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : super.toText(value);
    }
}
