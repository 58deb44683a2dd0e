/*
 * Adjusts reads of versioned base data so that a push carries the version valid for the bill. The
 * base-data fields of this host keep no versions, so there is nothing to add to the selected
 * fields, no value function to attach and no mapping to replace.
 */
package kd.bos.service.ctbotp.convert.baseversion;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;
import kd.bos.service.ctbotp.convert.mapping.ICtMappingField;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;

/**
 * 基础资料版本管理
 */
public class CtBasedataVersionManager {

    /**
     * 为有版本的基础资料字段追加查询字段
     */
    public void prepareBasedataPropForVersion(BillEntityType srcMainType, Map<String, CtSourceFieldVariable> fields,
            Map<String, String> fieldAlias, List<String> selectFields) {
    }

    /**
     * 为取值方式设置按版本取值的函数
     */
    public void setGetValueFuncToValueModel(Map<String, DynamicProperty> fieldPropertys, ICtGetValueMode valueMode) {
    }

    /**
     * 按版本关系调整字段映射，无需调整时返回原映射
     */
    public ICtMappingField mappingFieldRecreate(CtSingleRuleContext ruleContext, CtFieldMapItem fieldMapItem,
            ICtMappingField oldMappingField, ICtMappingField mappingField) {
        return mappingField;
    }
}
