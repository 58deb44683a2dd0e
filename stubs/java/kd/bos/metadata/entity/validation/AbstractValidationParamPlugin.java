/*
 * Stand-in for the host platform's base of a validation's parameter form in the form designer.
 * Instead of a rendered form it keeps the form's field values in a map behind the model and
 * view. The designer opens it with a validation's stored properties (open) and takes them back
 * on OK (confirm); the stored form is the validation's annotated properties by name, read and
 * written through the type the subclass gives in getValidateElementType.
 */
package kd.bos.metadata.entity.validation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public abstract class AbstractValidationParamPlugin<T extends Validation> {

    private final Map<String, Object> values = new HashMap<>();
    private final IDataModel model = new IDataModel() {
        @Override
        public Object getValue(String key) {
            return values.get(key);
        }

        @Override
        public void setValue(String key, Object value) {
            values.put(key, value);
        }
    };
    private final IFormView view = () -> model;
    private T validation;

    public IDataModel getModel() {
        return model;
    }

    public IFormView getView() {
        return view;
    }

    /** Opens the form on a validation's stored properties, or on a new validation when null. */
    public void open(Map<String, Object> properties) {
        validation = getNewValidation();
        if (properties != null) {
            ((DataEntityType) getValidateElementType()).fill(validation, properties);
        }
        showValidation(validation);
    }

    /** OK: the validation's properties to store, or null with the reason in msgBuilder. */
    public Map<String, Object> confirm(StringBuilder msgBuilder) {
        if (!checkValidation(msgBuilder)) {
            return null;
        }
        returnValidation(validation);
        return ((DataEntityType) getValidateElementType()).toMap(validation);
    }

    public abstract boolean checkValidation(StringBuilder msgBuilder);

    protected abstract void returnValidation(T validation);

    protected abstract void showValidation(T validation);

    protected abstract T getNewValidation();

    protected abstract IDataEntityType getValidateElementType();
}
