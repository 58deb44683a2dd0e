/*
 * Stand-in for the host platform's property contract.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    String getAlias();

    LocaleString getDisplayName();

    IDataEntityType getParent();

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    boolean isDbIgnore();
}
