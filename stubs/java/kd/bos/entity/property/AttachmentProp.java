/*
 * Stand-in for the host platform's attachment field: a multi-select reference to attachment rows.
 */
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {
}
