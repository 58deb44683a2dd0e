/*
 * Resolves flex-field values for a batch of set-value requests and writes the result back through
 * each request. Callers fill the list from getRequests(), then call batchDo. For each request with
 * a usable flex id, batchDo reads the stored JSON of item values, parseFlexItem turns it into
 * CtFlexItem lists, and the map is wrapped in a CtDataEntityFieldValue and handed to the request.
 * A separate path, loadSourceEntityRows with buildSingleSubMainType, groups requests by source
 * entity, trims the source bill type to the needed fields, and loads the listed rows keyed by
 * primary key.
 */
package kd.bos.service.ctbotp.convert.batchrequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ctbotp.CtDataEntityFieldValue;
import kd.bos.entity.ctbotp.CtDataFlexValue;
import kd.bos.entity.ctbotp.CtFlexItem;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 结构性辅助属性-设置值批量服务。
 */
public class CtBatchFlexFieldSetValue {
    private static final Log log = LogFactory.getLog(CtBatchFlexFieldSetValue.class);

    /**
     * Taken from the rule context when the object is built; it is read only when the trimmed
     * source type is derived in loadSourceEntityRows.
     */
    private BillEntityType sourceMainType;

    // 批量处理的请求信息
    private List<CtFlexFieldSetValueRequest> requests = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so requests added by the caller are the ones
     * batchDo processes when it runs.
     */
    public List<CtFlexFieldSetValueRequest> getRequests() {
        return requests;
    }

    public CtBatchFlexFieldSetValue(CtSingleRuleContext ruleContext) {
        this.sourceMainType = ruleContext.getContext().getSourceMainType();
    }

    // 处理辅助资料类型
    public void batchDo() {
        for (CtFlexFieldSetValueRequest request : requests) {
            // 空值直接跳过
            if (request.getFlexId() == null ||
                    "0".equals(String.valueOf(request.getFlexId()))) {
                // The id is compared through its string form, so a Long 0 gives "0" and is skipped
                // just like null.
                continue;
            }
            int flexTypeId = request.getSrcFlexProp().getFlexTypeId();
            //只处理类型 2、21（辅助核算项）和类型 1（辅助属性），其他类型跳过
            boolean assistantValueType = "2".equals(String.valueOf(flexTypeId)) || "21".equals(String.valueOf(flexTypeId));
            boolean baseValueType = "1".equals(String.valueOf(flexTypeId));
            if (!assistantValueType && !baseValueType) {
                continue;
            }
            Map<String, List<CtFlexItem>> flexItemMap;
            if (baseValueType) {
                //加载辅助属性的值：结构性辅助属性
                DynamicObject flexAuxProValue = BusinessDataServiceHelper.loadSingleFromCache(request.getFlexId(), "bd_flexauxprop", "value");
                String flexItemMapJson = flexAuxProValue.getString("value");
                flexItemMap = parseFlexItem(flexItemMapJson);
            } else {
                //加载辅助核算项值：非结构性辅助属性
                DynamicObject flexAuxProValue = BusinessDataServiceHelper.loadSingleFromCache(request.getFlexId(), "gl_assist", "assvals");
                String flexItemMapJson = flexAuxProValue.getString("assvals");
                flexItemMap = parseFlexItem(flexItemMapJson);
            }

            CtDataEntityFieldValue ctDataEntityFieldValue = new CtDataEntityFieldValue();
            //设置结构性辅助属性数据
            ctDataEntityFieldValue.setFlexValue(new CtDataFlexValue((Long) request.getFlexId(),flexItemMap));
            // The new value is set first because setValue uses it to fill the target field.
            request.setNewValue(ctDataEntityFieldValue);
            //为请求的辅助属性字段赋值
            request.setValue();
        }
    }

    private Map<String, List<CtFlexItem>> parseFlexItem(String flexItemMapJson) {
        //解析辅助数据项
        Map<String, Object> flexItemMap = (Map<String, Object>) SerializationUtils.fromJsonString(flexItemMapJson, Map.class);
        // Insertion order keeps groups in the order their first item appeared in the JSON.
        Map<String, List<CtFlexItem>> ctFlexItemMap = new LinkedHashMap<>(flexItemMap.size());
        for (Map.Entry<String, Object> flexItem : flexItemMap.entrySet()) {
            String flexItemId = flexItem.getKey();
            Object flexItemValue = flexItem.getValue();
            //加载辅助属性字段设置信息
            QFilter filter = new QFilter("flexfield", "=", flexItemId);
            // Field settings are looked up by flex field id; items with no settings are dropped
            // with a warning instead of failing the whole value.
            DynamicObject flexPropertyValue = BusinessDataServiceHelper.loadSingleFromCache("bos_flex_property", filter.toArray());
            if (flexPropertyValue == null) { // 辅助属性值丢失
                log.warn("flexPropertyValue is null,flexItemId = " + flexItemId);
                continue;
            }
            //辅助属性值类型
            int flexItemValueType = flexPropertyValue.getInt("valuetype");
            //值类型不为描述类型才判断数据
            //实体类型
            String flexItemEntityNumber = null;
            //基础资料主键名
            String flexItemPkProp = null;
            //基础资料编码字段值
            String flexItemNumberVal = null;
            //基础资料编码字段名
            String flexItemNumberProp = null;
            // Items of value type 3 skip the basedata lookup, so their entity number, key name,
            // number name and number value stay null.
            if (!"3".equals(String.valueOf(flexItemValueType))) {
                flexItemEntityNumber = flexPropertyValue.getString("valuesource_id");
                if (StringUtils.isBlank(flexItemEntityNumber)) {
                    log.warn("flexItemEntityNumber valuesource_id is blank,flexItemId = " + flexItemId);
                    continue;
                }
                // The item value is used as the primary key of the basedata entity named by
                // valuesource_id; if no row matches, the item is dropped.
                DynamicObject flexItemEntity = BusinessDataServiceHelper.loadSingle(flexItemValue, flexItemEntityNumber);
                if (flexItemEntity == null) {
                    log.warn("flexItemEntity is null,flexItemValue = " + flexItemValue + "flexItemEntityNumber = " + flexItemEntityNumber);
                    continue;
                }
                // The loaded entity's type is assumed to be basedata, which provides the number
                // field and primary key names stored in the item.
                BasedataEntityType basedataEntityType = (BasedataEntityType) flexItemEntity.getDataEntityType();
                flexItemNumberProp = basedataEntityType.getNumberProperty();
                flexItemPkProp = basedataEntityType.getPrimaryKey().getName();
                flexItemNumberVal = flexItemEntity.getString(flexItemNumberProp);
            }
            CtFlexItem ctFlexItem = new CtFlexItem(flexItemId, flexItemEntityNumber, flexItemValue, flexItemPkProp, flexItemNumberVal, flexItemNumberProp, flexItemValueType);
            //描述类型以name为key,其他类型以基础资料类型为key
            String ctFlexItemMapKey = "3".equals(String.valueOf(flexItemValueType)) ? flexPropertyValue.getString("name") : flexItemEntityNumber;
            List<CtFlexItem> flexItemList = ctFlexItemMap.getOrDefault(ctFlexItemMapKey, new ArrayList<>());
            flexItemList.add(ctFlexItem);
            ctFlexItemMap.put(ctFlexItemMapKey, flexItemList);
        }
        return ctFlexItemMap;
    }

    /**
     * Builds the loaded source rows as entity name to (primary key to row), loading only the
     * fields the requests need.
     */
    private Map<String, Map<Object, DynamicObject>> loadSourceEntityRows() {
        // [IN] 源单数据包需要加载的字段名集合
        Set<String> allPropNames = new HashSet<>(4);
        // [IN] 源单数据包的子实体名->字段名集合
        Map<String, Set<String>> srcFlexPropNames = new HashMap<>(4);
        // [IN] 源单数据包的子实体名->行id集合
        Map<String, Set<Object>> srcRowIds = new HashMap<>(4);

        for (CtFlexFieldSetValueRequest request : this.requests) {
            String entityKey = request.getSrcFlexProp().getParent().getName();
            // [IN] 源单数据包需要加载的字段名集合
            allPropNames.add(request.getSrcFlexProp().getName());
            // Both the flex field and its basedata field go into the field set used to trim the
            // bill type.
            allPropNames.add(request.getBasedataProp().getName());

            // [IN] 源单数据包的子实体名->字段名集合
            Set<String> propNames = srcFlexPropNames.get(entityKey);
            if (propNames == null) {
                propNames = new HashSet<>(4);
                srcFlexPropNames.put(entityKey, propNames);
            }
            propNames.add(request.getSrcFlexProp().getName());

            // [IN] 源单数据包的子实体名->行id集合
            Set<Object> rowIds = srcRowIds.get(entityKey);
            if (rowIds == null) {
                rowIds = new HashSet<>(this.requests.size());
                srcRowIds.put(entityKey, rowIds);
            }
            // Row ids from all requests on the same entity are merged, so a row shared by two
            // requests is loaded once.
            rowIds.addAll(request.getSrcRowIds());
        }

        // 实体名->数据行（主键->值类型的数据行）的映射，用于临时存储源单所有的数据包数据（字段裁剪过的源单数据包）
        Map<String, Map<Object, DynamicObject>> srcAllDataEntities = new HashMap<>(4);
        // 获取按字段裁剪后的源单主实体类型
        BillEntityType subMainType = (BillEntityType) EntityMetadataCache.getSubDataEntityType(
                this.sourceMainType.getName(), allPropNames);
        // Maps entity name to the type used for loading; entities with none of the needed fields
        // are absent from this map.
        Map<String, EntityType> localEntityTypes = buildSingleSubMainType(subMainType, allPropNames);
        for (Map.Entry<String, Set<String>> entry : srcFlexPropNames.entrySet()) {
            EntityType entityType = localEntityTypes.get(entry.getKey());
            Set<Object> rowIds = srcRowIds.get(entry.getKey());
            // Entities missing from the trimmed types are skipped and get no entry in the result.
            if (rowIds == null || entityType == null) {
                continue;
            }
            Map<Object, DynamicObject> srcRows = new HashMap<>(rowIds.size());
            srcAllDataEntities.put(entry.getKey(), srcRows);
            // Rows are loaded in one call per entity and indexed by their own primary key, so
            // lookups by row id work directly.
            Object[] rowObjs = BusinessDataReader.load(rowIds.toArray(), entityType);
            for (Object rowObj : rowObjs) {
                Object rowId = ((DynamicObject)rowObj).getPkValue();
                srcRows.put(rowId, (DynamicObject) rowObj);
            }
        }
        return srcAllDataEntities;
    }

    private Map<String, EntityType> buildSingleSubMainType(BillEntityType subMainType, Set<String> allPropNames) {
        BillEntityType localSubMainType = null;
        try {
            // Works on a clone of the trimmed type; a clone failure is rethrown as a KDException
            // carrying the original message.
            localSubMainType = (BillEntityType) subMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("",exp.getMessage()));
        }
        Map<String, EntityType> entityTypes = new HashMap<>(4);
        for (EntityType entityType : localSubMainType.getAllEntities().values()) {
            Set<String> propNames = new HashSet<>(entityType.getProperties().size());
            List<IDataEntityProperty> subEntryProps = new ArrayList<>(1);
            for (IDataEntityProperty prop : entityType.getProperties()) {
                // Entry properties are gathered separately and never counted as matching field
                // names.
                if (prop instanceof EntryProp) {
                    subEntryProps.add(prop);
                    continue;
                }
                if (allPropNames.contains(prop.getName())) {
                    propNames.add(prop.getName());
                }
            }
            // An entity with no matching field is left out. An entity that has child entries is
            // narrowed again with getSubEntityType to just its matching fields. Any other entity
            // is used as it stands.
            if (!propNames.isEmpty()) {
                if (!subEntryProps.isEmpty()) {
                    EntityType subEntityType = entityType.getSubEntityType(propNames);
                    entityTypes.put(entityType.getName(), subEntityType);
                } else {
                    entityTypes.put(entityType.getName(), entityType);
                }
            }
        }
        return entityTypes;
    }
}
