/*
 * Stand-in for the host platform's RefBillProp: a base-data style reference field.
 */
package kd.bos.entity.property;

public class RefBillProp extends BasedataProp {
}
