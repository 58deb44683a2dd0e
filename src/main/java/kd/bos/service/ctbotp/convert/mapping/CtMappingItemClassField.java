/*
 * Maps an item-class field, as base data.
 */
package kd.bos.service.ctbotp.convert.mapping;

/**
 * 项目类型字段映射
 */
public class CtMappingItemClassField extends CtMappingBaseDataField {
}
