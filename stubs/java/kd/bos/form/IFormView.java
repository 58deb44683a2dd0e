/*
 * Stand-in for the host platform's form view: here only the way to the form's data model.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    IDataModel getModel();
}
