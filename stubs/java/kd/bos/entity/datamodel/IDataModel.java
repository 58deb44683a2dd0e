/*
 * Stand-in for the host platform's form data model: field values by field key.
 */
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);
}
