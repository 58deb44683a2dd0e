/*
 * Stand-in for the host platform's attachment field property; the example forms have none.
 */
package kd.bos.entity.property;

public class AttachmentProp extends FieldProp {
}
