/*
 * Stand-in for the host platform's data set: instead of a cursor over a query it holds the rows
 * the ORM stand-in has already read.
 */
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements AutoCloseable {

    private final DynamicObjectCollection rows;

    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    @Override
    public void close() {
    }
}
