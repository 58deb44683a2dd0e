/*
 * Stand-in for the host platform's FlexProp: a base-data style reference field.
 */
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
}
