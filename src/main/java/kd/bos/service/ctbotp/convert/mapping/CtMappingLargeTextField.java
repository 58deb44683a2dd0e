/*
 * Maps a large text copied from a source field.
 */
package kd.bos.service.ctbotp.convert.mapping;

/**
 * 大文本字段映射
 */
public class CtMappingLargeTextField extends CtMappingField {
}
