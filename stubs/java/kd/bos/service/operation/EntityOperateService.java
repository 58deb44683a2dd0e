/*
 * Stand-in for the host platform's form operation: runs every registered lifecycle facade in
 * lifecycle order around the store write of its subclass, in one transaction, and reports the
 * ids that went through. A facade answering code 6 in beforeDoExecute stops the operation.
 * First the validations of the operation's metadata ("validations": [{ "type": validation
 * class, "properties": its designer properties }]) run: each createValidate map names the
 * validator; the bills it fails are left out.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.IEntityOperateService;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.facade.FacadeResult;
import kd.bos.facade.entity.IEntityLifecycleFacade;
import kd.bos.metadata.entity.validation.Validation;

public abstract class EntityOperateService implements IEntityOperateService {

    private static final List<String> FACADES = new CopyOnWriteArrayList<>();

    protected String operationKey;
    protected MainEntityType mainEntityType;
    protected OperateOption option;
    protected Map<String, Object> operateMeta;

    /** Registers a facade class; a new instance of it runs with every operation. */
    public static void registerFacade(String className) {
        if (!FACADES.contains(className)) {
            FACADES.add(className);
        }
    }

    @Override
    public String getOperationKey() {
        return operationKey;
    }

    /** The operation's name from its metadata, else its key. */
    public String getOpName() {
        Object name = operateMeta == null ? null : operateMeta.get("name");
        return name == null ? operationKey : String.valueOf(name);
    }

    /** Writes the operation's change of the bills to the store. */
    protected abstract void doExecute(DynamicObject[] dataEntities);

    public OperationResult execute(String opKey, MainEntityType type, DynamicObject[] dataEntities, OperateOption opOption,
            Map<String, Object> opMeta) {
        this.operationKey = opKey;
        this.mainEntityType = type;
        this.option = opOption == null ? OperateOption.create() : opOption;
        this.operateMeta = opMeta;
        OperationResult result = new OperationResult();
        dataEntities = validate(dataEntities, result);
        if (dataEntities.length == 0 && !result.getAllErrorOrValidateInfo().isEmpty()) {
            result.setSuccess(false);
            return result;
        }
        List<IEntityLifecycleFacade> facades = new ArrayList<>();
        for (String cls : FACADES) {
            facades.add(TypesContainer.createInstance(cls));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("owner", this);
        params.put("dataEntityType", type);
        params.put("mainEntityType", type);
        params.put("option", option);
        params.put("operateMetaMap", opMeta);
        params.put("operationKey", opKey);
        params.put("dataEntities", dataEntities);
        params.put("objs", dataEntities);
        params.put("operationResult", result);
        try {
            call(facades, f -> f.afterInitialize(params));
            call(facades, f -> f.beforeCallOperationTransaction(params));
            if (call(facades, f -> f.beforeDoExecute(params))) {
                result.setSuccess(false);
                return result;
            }
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    call(facades, f -> f.beforeExecuteOperate(params));
                    doExecute(dataEntities);
                    call(facades, f -> f.afterExecuteOperate(params));
                    call(facades, f -> f.callOperation(params));
                } catch (RuntimeException e) {
                    tx.markRollback();
                    result.setSuccess(false);
                    result.setMessage(e.getMessage());
                    OperateErrorInfo error = new OperateErrorInfo("", ErrorLevel.Error, null);
                    error.setMessage(e.getMessage());
                    result.addErrorInfo(error);
                }
            }
            if (!result.isSuccess()) {
                call(facades, f -> f.afterRollback(params));
                return result;
            }
            call(facades, f -> f.afterCommit(params));
            for (DynamicObject obj : dataEntities) {
                result.getSuccessPkIds().add(obj.getPkValue());
            }
            return result;
        } finally {
            for (IEntityLifecycleFacade f : facades) {
                f.afterRelease();
            }
        }
    }

    /** Runs the operation's validations; answers the bills that passed them all. */
    @SuppressWarnings("unchecked")
    private DynamicObject[] validate(DynamicObject[] dataEntities, OperationResult result) {
        Object configured = operateMeta == null ? null : operateMeta.get("validations");
        Set<Object> failed = new HashSet<>();
        for (Object o : configured == null ? List.of() : (List<Object>) configured) {
            Map<String, Object> item = (Map<String, Object>) o;
            Validation validation = TypesContainer.createInstance((String) item.get("type"));
            DataEntityType.getDataEntityType(validation.getClass()).fill(validation, (Map<String, Object>) item.get("properties"));
            Map<String, Object> map = validation.createValidate();
            AbstractValidator validator = TypesContainer.createInstance((String) map.get("class"));
            validator.initialize(mainEntityType.getName(), getOpName(), map, dataEntities);
            validator.validate();
            for (ValidationErrorInfo error : validator.getErrors()) {
                result.addErrorInfo(error);
                failed.add(error.getPkValue());
            }
        }
        return Arrays.stream(dataEntities).filter(d -> !failed.contains(d.getPkValue())).toArray(DynamicObject[]::new);
    }

    /** Calls the facades in order; answers whether one asked to stop (code 6). */
    private static boolean call(List<IEntityLifecycleFacade> facades, Function<IEntityLifecycleFacade, FacadeResult> callback) {
        boolean stop = false;
        for (IEntityLifecycleFacade f : facades) {
            FacadeResult r = callback.apply(f);
            stop |= r != null && r.getCode() == 6;
        }
        return stop;
    }

    /** Sets the bill status field (when the form has one) and saves the bills. */
    protected void saveWithStatus(DynamicObject[] dataEntities, String status) {
        String key = mainEntityType instanceof BillEntityType ? ((BillEntityType) mainEntityType).getBillStatus() : null;
        for (DynamicObject obj : dataEntities) {
            if (key != null && (status != null || obj.getString(key) == null || obj.getString(key).isEmpty())) {
                obj.set(key, status == null ? "A" : status);
            }
        }
        kd.bos.data.BusinessDataWriter.save(dataEntities);
    }

    /** Sets the cancel status field, when the form has one, and saves the bills. */
    protected void setCancelStatus(DynamicObject[] dataEntities, String status) {
        if (mainEntityType.getProperty("cancelstatus") != null) {
            for (DynamicObject obj : dataEntities) {
                obj.set("cancelstatus", status);
            }
            kd.bos.data.BusinessDataWriter.save(dataEntities);
        }
    }
}
