/*
 * Stand-in for the host platform's complex (referenced object) property contract.
 */
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {

    IDataEntityType getComplexType();
}
