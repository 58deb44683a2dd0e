/*
 * Stand-in for the host platform's BillTypeProp: a base-data style reference field.
 */
package kd.bos.entity.property;

public class BillTypeProp extends BasedataProp {
}
