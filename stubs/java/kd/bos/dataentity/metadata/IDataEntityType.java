/*
 * Stand-in for the host platform's entity type contract: name, table alias, properties and
 * primary key of an entity.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    String getAlias();

    String getDBRouteKey();

    LocaleString getDisplayName();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    IDataEntityType getParent();

    Object createInstance();
}
