/*
 * Stand-in for the host platform's collection (entry rows) property contract.
 */
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {

    IDataEntityType getItemType();
}
