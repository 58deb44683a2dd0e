/*
 * Stand-in for the host platform's ItemClassProp: a base-data style reference field.
 */
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {
}
