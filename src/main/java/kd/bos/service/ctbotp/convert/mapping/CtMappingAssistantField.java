/*
 * Maps an assistant-data field, as base data.
 */
package kd.bos.service.ctbotp.convert.mapping;

/**
 * 辅助资料字段映射
 */
public class CtMappingAssistantField extends CtMappingBaseDataField {
}
