/*
 * Stand-in for the host platform's multi-select base-data field: a collection of rows, each
 * referring to a base-data row.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty {

    /** The base-data form the rows refer to; the stand-in's metadata defines no multi-select fields, so none. */
    public String getBaseEntityId() {
        return null;
    }
}
