/*
 * Stand-in for the host platform's multi-select base-data property: rows each holding one
 * referenced base-data row; the example forms have none.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty {
}
