/*
 * Stand-in for the host platform's simple (single column) property contract.
 */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {

    boolean isPrimaryKey();

    /** The java.sql.Types code of the column. */
    int getDbType();
}
