/*
 * Stand-in for the host platform's base of an operation validator. The operation gives it the
 * form, the operation's name, the parameter map of the configured validation (its createValidate
 * map) and the bills; validate() records an error for each bill that fails.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractValidator {

    private String entityKey;
    private String operationName;
    private Map<String, Object> validation;
    private DynamicObject[] dataEntities;
    private final List<ValidationErrorInfo> errors = new ArrayList<>();

    public void initialize(String entityKey, String operationName, Map<String, Object> validation,
            DynamicObject[] dataEntities) {
        this.entityKey = entityKey;
        this.operationName = operationName;
        this.validation = validation;
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public Map<String, Object> getValidation() {
        return validation;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(DynamicObject dataEntity, String message) {
        errors.add(new ValidationErrorInfo("", dataEntity.getPkValue(), 0, 0, getClass().getSimpleName(), operationName,
            message, ErrorLevel.Error));
    }

    public List<ValidationErrorInfo> getErrors() {
        return errors;
    }
}
