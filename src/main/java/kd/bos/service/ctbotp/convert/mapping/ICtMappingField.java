/*
 * Declares the contract that every conversion field mapping follows, plus a factory that builds
 * one. create picks an implementation from the kind of target property named in the field map and
 * sets the value type that implementation works with. It then runs initialize followed by compile,
 * and finally lets the base data version manager, when present, replace the result. Callers
 * afterwards use calcMapValue to compute a value from source rows, or calcAndMappingValue to
 * compute it and then set or queue it on a target row.
 */
package kd.bos.service.ctbotp.convert.mapping;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.CtFieldSumType;
import kd.bos.entity.ctbotp.constants.CtValueTypeEnum;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.baseversion.CtBasedataVersionManager;
import kd.bos.service.ctbotp.convert.batchrequest.CtBatchRequestManager;
import kd.bos.service.ctbotp.convert.unionmode.ICtUnionMode;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 字段映射接口
 */
public interface ICtMappingField {

    /**
     * 字段映射逻辑对象
     */
    CtFieldMapItem getFieldMap();
    void setFieldMap(CtFieldMapItem fieldMap);

    /**
     * 获取当前映射字段的目标字段属性
     */
    CtDataEntityField getTargetFieldProp();
    /**
     * 设置目标字段属性
     */
    void setTargetFieldProp(CtFieldMapItem targetFieldProp);

    /**
     * 目标字段参与join的单据编写
     */
    String getJoinTargetEntityKeys();

    /**
     * 目标分录字段聚合类型
     */
    CtFieldSumType getFieldSumType();

    /**
     * 获取聚合模式
     */
    ICtUnionMode getUnionMode();
    void setUnionMode(ICtUnionMode unionMode);

    /**
     * 获取当前字段映射控制的源单分录Key
     */
    public String getSourceEntryKey();

    /**
     * 获取当前字段映射控制的源单子分录Key
     */
    public String getSourceSubEntryKey();

    /**
     * 获取当前字段所在源单据实体Key
     */
    public String getSourceEntityKey();

    /**
     * 获取参与join的源单据实体
     */
    String getJoinSourceEntityKeys();

    /**
     * 获取字段值类型
     */
    CtValueTypeEnum getCtValueTypeEnum();
    /**
     * 设置字段值类型
     */
    void setCtValueTypeEnum(CtValueTypeEnum ctValueTypeEnum);

    /**
     * 包含的变量
     */
    List<ICtVariableMode> getVars();
    /**
     * 包含的源字段变量
     */
    List<CtSourceFieldVariable> getSrcFieldVars();

    /**
     * 系统内部初始化属性
     */
    void initialize(CtSingleRuleContext ruleContext, CtFieldMapItem fieldMapItem);
    /**
     * 编译
     */
    void compile(CtSingleRuleContext ruleContext);

    /**
     * 计算映射値
     * @param fldProperties 字段映射使用的字段属性集合
     * @param sourceRows 参与字段映射的源单行数据结构
     */
    Object calcMapValue(Map<String, BaseDataPropInfo> baseDataPropInfoMap, Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows);
    /**
     * 计算映射値并设置到目标行
     * @param fldProperties 字段映射使用的字段属性集合
     * @param sourceRows 参与字段映射的源单行数据结构
     * @param activeRow 目标单据数据包行对象
     */
    void calcAndMappingValue(
            Map<String, BaseDataPropInfo> baseDataPropInfoMap,
            Map<String, DynamicProperty> fldProperties,
            List<DynamicObject> sourceRows,
            CtDataEntity activeRow,
            CtBatchRequestManager batchRequestManager);

    /**
     * 提前批量预查询执行排队
     */
    boolean batchPreCall(
            Map<String, DynamicProperty> fldProperties,
            List<DynamicObject> sourceRows,
            DynamicObject srcEntryRow,
            CtBatchRequestManager batchRequestManager);

    // 创建映射字段
    static ICtMappingField create(CtSingleRuleContext ruleContext, CtFieldMapItem fieldMapItem) {

        // A null or invalid field map yields null instead of a mapping, so callers must check the
        // result.
        if(fieldMapItem==null || !fieldMapItem.isValid()) {
            return null;
        }

        ICtMappingField mappingField = null;
        // The target field type is a class name. An instance is created only so that its property
        // class can be tested below; a null name or a null instance returns null.
        String fieldType = fieldMapItem.getTargetFieldType();
        if(null == fieldType) {
            return mappingField;
        }
        String jsClassName = fieldType;
        Object fieldClassType = TypesContainer.createInstance(jsClassName);
        if(null==fieldClassType){
            return mappingField;
        }

        // The first matching instanceof test wins, so the order of these branches decides the
        // implementation for a property that passes more than one test. Each branch also sets the
        // value type: SIMPLE for plain values, BASEDATA for single base data, KEYVALUE for
        // multi-language text, and BASEDATALIST for attachments and multi base data.
        if(fieldClassType instanceof DateProp) {
            mappingField = new CtMappingDateField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.SIMPLE);
        } else if(fieldClassType instanceof DateTimeProp) {
            mappingField = new CtMappingDateTimeField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.SIMPLE);
        } else if(fieldClassType instanceof FlexProp) {
            mappingField = new CtMappingFlexField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.BASEDATA);
        } else if(fieldClassType instanceof ItemClassProp) {
            mappingField = new CtMappingItemClassField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.BASEDATA);
        } else if(fieldClassType instanceof AssistantProp) {
            mappingField = new CtMappingAssistantField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.BASEDATA);
        } else if(fieldClassType instanceof BasedataProp) {
            mappingField = new CtMappingBaseDataField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.BASEDATA);
        } else if(fieldClassType instanceof RefBillProp) {
            mappingField = new CtMappingRefBillField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.SIMPLE);
        } else if(fieldClassType instanceof LargeTextProp) {
            // Large text gets its own mapping only when copied straight from a source field;
            // formula and other convert types use the generic mapping.
            if(fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.SourceField) {
                mappingField = new CtMappingLargeTextField();
                mappingField.setCtValueTypeEnum(CtValueTypeEnum.SIMPLE);
            }
            else {
                mappingField = new CtMappingField();
                mappingField.setCtValueTypeEnum(CtValueTypeEnum.SIMPLE);
            }
        } else if(fieldClassType instanceof BooleanProp) {
            mappingField = new CtMappingCheckBoxField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.SIMPLE);
        } else if(fieldClassType instanceof DecimalProp) {
            // Integers and direct source-field copies use the generic mapping. For example, a
            // DecimalProp target filled by a formula gets CtMappingDecimalField, while an
            // IntegerProp target filled the same way gets CtMappingField.
            if(fieldClassType instanceof IntegerProp) {
                // 整形变量
                mappingField = new CtMappingField();
            }
            else if(fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.SourceField) {
                mappingField = new CtMappingField();
            }
            else {
                // 浮点变量
                mappingField = new CtMappingDecimalField();
            }
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.SIMPLE);
        } else if(fieldClassType instanceof MuliLangTextProp) {
            mappingField = new CtMappingMultiLangTextField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.KEYVALUE);
        } else if(fieldClassType instanceof AttachmentProp) {
            // A list value type fits CtMappingAttachmentField, whose initialize always installs a
            // list union mode.
            mappingField = new CtMappingAttachmentField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.BASEDATALIST);
        } else if(fieldClassType instanceof MulBasedataProp) {
            mappingField = new CtMappingMulBasedataField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.BASEDATALIST);
        } else if(fieldClassType instanceof PictureProp) {
            mappingField = new CtMappingPictureField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.SIMPLE);
        } else {
            // Any other property type falls back to the generic mapping with a simple value.
            mappingField = new CtMappingField();
            mappingField.setCtValueTypeEnum(CtValueTypeEnum.SIMPLE);
        }

        // 初始化
        mappingField.initialize(ruleContext, fieldMapItem);
        // 编译
        mappingField.compile(ruleContext);

        // 随基础资料版本关系调整字段映射对象
        CtBasedataVersionManager basedataVersion = ruleContext.getBasedataVersionManager();
        if(basedataVersion!=null) {
            // The version manager may return a different mapping object for the same field map,
            // and that object is what the caller receives.
            mappingField = basedataVersion.mappingFieldRecreate(ruleContext, fieldMapItem, null, mappingField);
        }

        return mappingField;
    }

}
