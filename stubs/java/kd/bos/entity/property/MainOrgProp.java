/*
 * Stand-in for the host platform's MainOrgProp: a base-data style reference field.
 */
package kd.bos.entity.property;

public class MainOrgProp extends BasedataProp {
}
