/*
 * Stand-in for the host platform's AssistantProp: a base-data style reference field.
 */
package kd.bos.entity.property;

public class AssistantProp extends BasedataProp {
}
