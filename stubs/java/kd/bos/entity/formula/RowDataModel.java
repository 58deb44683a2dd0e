/*
 * Stand-in for the host platform's row data model: instead of tracking the current row of a
 * form's data model, it reads and writes field values of the one DynamicObject row it is given.
 */
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class RowDataModel {

    private DynamicObject rowContext;

    /** The entry key and form the rows belong to; the stand-in reads them from the row itself. */
    public RowDataModel(String entityKey, MainEntityType mainType) {
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    public Object getValue(String fieldKey) {
        return rowContext.get(fieldKey);
    }

    public void setValue(String fieldKey, Object value) {
        rowContext.set(fieldKey, value);
    }
}
