/*
 * Maps a picture field: its file path is sent as text.
 */
package kd.bos.service.ctbotp.convert.mapping;

/**
 * 图片字段映射
 */
public class CtMappingPictureField extends CtMappingField {
}
