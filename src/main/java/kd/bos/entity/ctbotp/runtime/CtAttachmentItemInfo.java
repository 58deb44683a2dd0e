/*
 * One attachment of a bill's attachment panel, as carried in a push; the save pipeline only keeps
 * them by bill and panel.
 */
package kd.bos.entity.ctbotp.runtime;

/**
 * 附件信息
 */
public class CtAttachmentItemInfo {
}
