/*
 * Stand-in for the host platform's default-value provider of a data model: the default of a
 * field for new data, or null for none.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDefValueProvider {

    Object getDefValue(IDataEntityProperty property);
}
