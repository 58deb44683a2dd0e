/*
 * Builds source field trees and field descriptions from entity metadata for field-mapping
 * requests. Each tree method loads the main entity type from EntityMetadataCache and packs
 * selected entities, flags and type filters into a CtBillTreeBuildParameter. It then hands that
 * parameter to CtEntityParseHelper.buildBillTreeNodes, which builds the tree. Type filters arrive
 * as class names resolved by reflection; a name that does not resolve is logged and dropped, not
 * raised. getAutoMatchFields describes each requested field, asking GetTargetFieldInfo whether
 * batch filling is supported and getFieldCaption for the full caption.
 */
package kd.bos.service.ctbotp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.apiparam.CtAutoMatchFieldsReq;
import kd.bos.entity.ctbotp.apiparam.CtGetBillFieldParam;
import kd.bos.entity.ctbotp.apiparam.TreeNodeParam;
import kd.bos.entity.ctbotp.dto.DynamicPropertyDto;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections.CollectionUtils;

/**
 * 相关接口的服务类
 *
 */
public class GetSourceFieldInfo {

    /**
     *  日志
     */
    private Log log = LogFactory.getLog(GetSourceFieldInfo.class);

    /**
     * Used only to ask whether a field supports batch filling during auto-matching.
     */
    private GetTargetFieldInfo getTargetFieldInfo = new GetTargetFieldInfo();

    /**
     * 根据目标字段类型，获取源字段信息
     * @param param 参数
     * @return 单据字段树
     */
    public TreeNode getBillField(CtGetBillFieldParam param){
        // A blank entity number leaves the type null, and the null is still passed to the tree
        // builder.
        MainEntityType sourceMainType = null;
        if (StringUtils.isNotBlank(param.getEntityNumber())) {
            sourceMainType = EntityMetadataCache.getDataEntityType(param.getEntityNumber());
        }
        String targetProperty = param.getMatchedClassType();
        Class<?> type = null;
        if (StringUtils.isNotBlank(targetProperty)) {
            try {
                // The matched class type must be a fully qualified class name; when it cannot be
                // loaded, the error is logged and type stays null for the builder.
                type = Class.forName(targetProperty);
            } catch (ClassNotFoundException e) {
                log.error(e);
            }
        }
        CtBillTreeBuildParameter parameter = new CtBillTreeBuildParameter(sourceMainType, param.getSelectedEntitys(), type);
        parameter.setIncludePKField(param.isIncludePKField());
        parameter.setEntityNumbers(param.getEntityNumbers());
        // Each forbidden class name is resolved on its own, so one unknown name is skipped while
        // the rest still filter.
        if(CollectionUtils.isNotEmpty(param.getForbidFieldTypes())){
            for(String className:param.getForbidFieldTypes()){
                try {
                    parameter.getForbidClassTypes().add(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    log.error(e);
                }
            }
        }
        // Visible field types follow the same resolve, log and skip rule as the forbidden types.
        if(CollectionUtils.isNotEmpty(param.getVisibleFieldTypes())){
            for(String className:param.getVisibleFieldTypes()){
                try {
                    parameter.getVisibleFieldTypes().add(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    log.error(e);
                }
            }
        }
        //禁止引用属性的字段类型
        if(CollectionUtils.isNotEmpty(param.getForbidRefPropFieldTypes())){
            for(String className:param.getForbidRefPropFieldTypes()){
                try {
                    parameter.getForbidRefPropFieldTypes().add(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    log.error(e);
                }
            }
        }
        // The request is built only by the steps above; the tree itself comes entirely from the
        // helper.
        TreeNode srcBillNode = CtEntityParseHelper.buildBillTreeNodes(parameter);
        return srcBillNode;
    }

    /**
     * 根据对接实体树，获取流水号等配置项的源字段树
     * @param param 参数
     * @return 源字段树
     */
    public TreeNode getSourceTreeNode(TreeNodeParam param) {
        // Unlike getBillField, this method always includes the primary key field and applies no
        // forbid or visible type filters.
        MainEntityType sourceMainType = null;
        if (StringUtils.isNotBlank(param.getSourceEntityNumber())) {
            sourceMainType = EntityMetadataCache.getDataEntityType(param.getSourceEntityNumber());
        }
        String targetProperty = param.getTargetProperty();
        // A blank target property ends the call with null before any tree is built or any class is
        // loaded.
        if (StringUtils.isBlank(targetProperty)) {
            return null;
        }
        Class<?> type = null;
        try {
            type = Class.forName(targetProperty);
        } catch (ClassNotFoundException e) {
            log.error(e);
        }
        CtBillTreeBuildParameter parameter = new CtBillTreeBuildParameter(sourceMainType, param.getSourceSelectedEntitys(), type);
        parameter.setIncludePKField(true);
        parameter.setEntityNumbers(param.getEntityNumbers());
        TreeNode srcBillNode = CtEntityParseHelper.buildBillTreeNodes(parameter);
        return srcBillNode;
    }

    /**
     * 获取源单据字段树，增加选中字段key过滤
     *
     * @param entityNumber 源单实体标识
     * @param selectEntitys 选中实体的json串
     * @return 源单据
     */
    public TreeNode getSourceBillTreeNode(String entityNumber, String selectEntitys) {
        MainEntityType sourceMainType = null;
        if (StringUtils.isNotBlank(entityNumber)) {
            sourceMainType = EntityMetadataCache.getDataEntityType(entityNumber);
        }
        // This constructor takes no target type, so the tree is built without a matched class
        // type.
        CtBillTreeBuildParameter parameter = new CtBillTreeBuildParameter(sourceMainType);
        parameter.setIncludePKField(true);
        //过滤处理
        if (StringUtils.isNotBlank(selectEntitys)) {
            // The selection arrives as a JSON array and becomes a raw HashSet whose elements are
            // used as entity keys.
            HashSet<String> entitys = SerializationUtils.fromJsonString(selectEntitys, HashSet.class);
            parameter.getSelectedEntity().addAll(entitys);
            //过滤引用类型字段
            parameter.getForbidClassTypes().add(AttachmentProp.class);
            parameter.getForbidClassTypes().add(PictureProp.class);
            // Multi-basedata goes into the separate ref-prop list, not the class-type list used
            // for attachments and pictures.
            parameter.getForbidRefPropFieldTypes().add(MulBasedataProp.class);
        }
        TreeNode billTreeNode = CtEntityParseHelper.buildBillTreeNodes(parameter);
        return billTreeNode;
    }

    /**
     * 获取自动匹配字段中,每个字段的类型,以及因为alias和dynamicProperty.getName不同,需要单独处理,设置字段名称,
     * 如果该字段定在子目录中,还需要父目录的实体名称
     * @param autoMatchFieldsReq 请求参数
     * @return 自动匹配字段类型
     */
    public Map<String, DynamicPropertyDto> getAutoMatchFields(CtAutoMatchFieldsReq autoMatchFieldsReq) {
        MainEntityType sourceMainType = null;
        Map<String, DynamicPropertyDto> result = new HashMap<>(16);
        String entityNumber = autoMatchFieldsReq.getEntityNumber();
        if (StringUtils.isNotBlank(entityNumber)) {
            sourceMainType = EntityMetadataCache.getDataEntityType(entityNumber);
        }
        // A blank entity number returns null instead of an empty map, so callers must handle both.
        if(sourceMainType == null) return null;
        for(String fieldKey : autoMatchFieldsReq.getFieldKeys()){
            // findProperty returns null for unknown keys, which are skipped. The result can
            // therefore hold fewer entries than the keys requested.
            DynamicProperty dynamicProperty = (DynamicProperty)sourceMainType.findProperty(fieldKey);
            if(dynamicProperty != null){
                DynamicPropertyDto dto = new DynamicPropertyDto();
                //字段属性的具体类型,如TextProp
                dto.setClassName(dynamicProperty.getClass().getName());
                //如果该字段定在子目录中,还需要父目录的实体名称
                dto.setParentName(dynamicProperty.getParent().getName());
                //设置显示名称
                dto.setDisplayName(dynamicProperty.getName());
                //设置别名
                dto.setAlias(dynamicProperty.getAlias());
                //是否支持自动匹配时的批量填充
                Boolean supportAutoMatch = getTargetFieldInfo.isSupportAutoBatch(entityNumber, fieldKey);
                dto.setSupportAutoBatch(supportAutoMatch);
                //字段名称,包含父目录名称,如:工作日志.日志年
                String name = getFieldCaption(entityNumber, fieldKey, RequestContext.get().getLang().toString());
                dto.setFieldName(name);
                // Entries are keyed by the requested field key, so a repeated key overwrites its
                // earlier entry.
                result.put(fieldKey, dto);
            }
        }
        return result;
    }

    /**
     * 获取字段名称
     * @param sourceEntityNumber 源单实体标识
     * @param fieldPropName field标识
     * @param localId 本地 ID
     * @return 字段名称
     */
    public String getFieldCaption(String sourceEntityNumber,String fieldPropName,String localId){
        // Both identifiers must be non-blank; otherwise the inputs are logged and an empty string
        // is returned instead of null.
        if (StringUtils.isNotBlank(sourceEntityNumber) && StringUtils.isNotBlank(fieldPropName)) {
            MainEntityType sourceMainType = EntityMetadataCache.getDataEntityType(sourceEntityNumber);
            return CtEntityParseHelper.buildPropFullCaption(sourceMainType, fieldPropName,localId);
        }
        log.error("sourceEntityNumber is " + sourceEntityNumber + "fieldPropName is " + fieldPropName);
        return "";
    }

}
