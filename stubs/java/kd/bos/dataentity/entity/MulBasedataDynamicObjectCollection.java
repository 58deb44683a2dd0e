/*
 * Stand-in for the host platform's multi-select base-data value: the rows of a MulBasedataProp.
 */
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;
}
