/*
 * A field of the source bill read from the loaded source rows. The key given may be a field key
 * ("qty"), an entity key with a property ("entryentity.id", "subentryentity.id") or a path into a
 * referenced row ("customer.number"); the full property path always runs from the bill down
 * through its entries ("entryentity.subentryentity.id"), and the variable is named by it, so the
 * same field reached by two keys is one variable.
 */
package kd.bos.service.ctbotp.convert.var;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;

/**
 * 源单字段变量
 */
public class CtSourceFieldVariable implements ICtVariableMode {

    private final String fullPropName;
    private final IDataEntityProperty sourceField;
    private final EntityType sourceEntity;

    /**
     * @throws KDBizException 错误码 bos.fieldNotExist，参数为源单标识与字段
     */
    public CtSourceFieldVariable(MainEntityType sourceMainType, String fieldKey) {
        String[] parts = fieldKey.split("\\.");
        EntityType entity = sourceMainType.getAllEntities().get(parts[0]);
        int i = entity == null ? 0 : 1;
        for (EntityType type : sourceMainType.getAllEntities().values()) {
            if (entity == null && type.getProperties().get(parts[0]) != null) {
                entity = type;
            }
        }
        while (entity != null && i < parts.length && entity.getProperties().get(parts[i]) instanceof EntryProp) {
            entity = (EntityType) ((EntryProp) entity.getProperties().get(parts[i])).getItemType();
            i++;
        }
        IDataEntityProperty field = entity == null ? null
            : i >= parts.length || "id".equals(parts[i]) ? entity.getPrimaryKey() : entity.getProperties().get(parts[i]);
        if (field == null) {
            throw new KDBizException(new ErrorCode("bos.fieldNotExist",
                    ResManager.loadKDString("源单%1$s上不存在字段%2$s。", "CtSourceFieldVariable_0", "bos-mservice-ctbotp")),
                    sourceMainType.getName(), fieldKey);
        }
        StringBuilder path = new StringBuilder();
        for (DynamicObjectType t = entity; t != null && t != sourceMainType; t = t.getParent()) {
            path.insert(0, t.getName() + ".");
        }
        path.append(field.getName());
        for (int j = i + 1; j < parts.length; j++) {
            path.append('.').append(parts[j]);
        }
        this.fullPropName = path.toString();
        this.sourceField = field;
        this.sourceEntity = entity;
    }

    @Override
    public String getVar() {
        return fullPropName;
    }

    public String getFullPropName() {
        return fullPropName;
    }

    /**
     * 源单字段属性（只给实体标识时为该实体的主键）
     */
    public IDataEntityProperty getSourceField() {
        return sourceField;
    }

    /**
     * 字段所在的源单实体
     */
    public EntityType getSourceEntity() {
        return sourceEntity;
    }

    /**
     * 按变量名所对应的列读取源单行上的值
     */
    public Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject row) {
        DynamicProperty property = fldProperties == null ? null : fldProperties.get(fullPropName);
        return property == null || row == null ? null : property.getValue(row);
    }
}
