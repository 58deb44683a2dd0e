/*
 * Stand-in for the host platform's base of a validation's parameter form in the form designer.
 * Instead of a rendered form it keeps the field values in a plain model and view (ParamModel,
 * ParamView). The designer opens it on a validation's stored properties (open) and takes them
 * back on OK (confirm); stored are the validation's annotated properties by name, read and
 * written through the type the subclass gives in getValidateElementType.
 */
package kd.bos.metadata.entity.validation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public abstract class AbstractValidationParamPlugin<T extends Validation> {

    /** The form's field values by field key. */
    public static class ParamModel {

        private final Map<String, Object> values = new HashMap<>();

        public Object getValue(String key) {
            return values.get(key);
        }

        public void setValue(String key, Object value) {
            values.put(key, value);
        }
    }

    /** The form view: here only the way to its model. */
    public interface ParamView {

        ParamModel getModel();
    }

    private final ParamModel model = new ParamModel();
    private final ParamView view = () -> model;
    private T validation;

    public ParamModel getModel() {
        return model;
    }

    public ParamView getView() {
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
