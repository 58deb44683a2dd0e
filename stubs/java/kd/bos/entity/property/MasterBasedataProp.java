/*
 * Stand-in for the host platform's MasterBasedataProp: a base-data style reference field.
 */
package kd.bos.entity.property;

public class MasterBasedataProp extends BasedataProp {
}
