/*
 * What one entity map of a compiled rule knows: the target entry and sub-entry it fills and their
 * mapped fields, the source entry and sub-entry it reads, the source fields it needs (by the source
 * entity they belong to), its source filters and group key builders, and once loaded its source
 * rows with the column of each field. loadSourceRows reads the rows of all its fields at once.
 */
package kd.bos.service.ctbotp.convert.compiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.ctbotp.BaseDataPropInfo;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroupKeyBuilder;
import kd.bos.service.ctbotp.convert.mapping.ICtMappingField;
import kd.bos.service.ctbotp.convert.var.CtSourceFieldVariable;
import kd.bos.service.ctbotp.convert.var.ICtVariableMode;

/**
 * 实体映射
 */
public abstract class AbstractCtEntityMap {

    protected String targetEntryKey;
    protected String targetSubEntryKey;
    protected String sourceEntryKey;
    protected String sourceSubEntryKey;
    /** 源单字段，按所在实体 */
    protected Map<EntityType, Map<String, CtSourceFieldVariable>> sourceFields = new LinkedHashMap<>();
    /**
     * One BaseDataPropInfo per base-data source field, keyed by its variable name; the first
     * registration wins.
     */
    protected Map<String, BaseDataPropInfo> baseDataPropInfoMap = new HashMap<>();
    protected List<QFilter> qFilters = new ArrayList<>();
    /**
     * Target field mappings grouped by target entity, kept in the order they were added.
     */
    private final Map<String, List<ICtMappingField>> targetFields = new LinkedHashMap<>();
    private final List<CtSourceRowsGroupKeyBuilder> sourceRowsGroupKeyBuilders = new ArrayList<>();
    /**
     * Replaced wholesale by setSourceRows; starts out as an empty list.
     */
    private List<DynamicObject> sourceRows = new ArrayList<>();
    /**
     * Rebuilt on each loadSourceRows, so the aliases match the latest query.
     */
    private final Map<String, String> srcFldAlias = new LinkedHashMap<>();
    private final Map<String, DynamicProperty> srcFldPropertys = new HashMap<>();

    public String getTargetEntryKey() {
        return targetEntryKey;
    }

    public String getTargetSubEntryKey() {
        return targetSubEntryKey;
    }

    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    public String getSourceSubEntryKey() {
        return sourceSubEntryKey;
    }

    public String getSourceEntryPKFullName() {
        // For a source entry key of entryentity this gives entryentity.id.
        return sourceEntryKey + ".id";
    }

    public String getSourceSubEntryPKFullName() {
        // For entryentity and subentryentity this gives entryentity.subentryentity.id.
        return sourceEntryKey + "." + sourceSubEntryKey + ".id";
    }

    /**
     * 参与关联的源单实体，如 billhead|entryentity
     */
    public String getJoinSourceEntityKeys() {
        // An entry of entryentity with a blank sub-entry gives billhead|entryentity; when both are
        // blank, only billhead remains.
        return "billhead" + (StringUtils.isBlank(sourceEntryKey) ? "" : "|" + sourceEntryKey)
                + (StringUtils.isBlank(sourceSubEntryKey) ? "" : "|" + sourceSubEntryKey);
    }

    /**
     * 目标字段映射，按目标实体
     */
    public Map<String, List<ICtMappingField>> getTargetFields() {
        return targetFields;
    }

    public void addTargetField(String targetEntity, ICtMappingField mappingField) {
        targetFields.computeIfAbsent(targetEntity, k -> new ArrayList<>()).add(mappingField);
        // Every source-field variable the mapping reads is also registered, so loadSourceRows
        // selects its column.
        for (ICtVariableMode var : mappingField.getVars()) {
            if (var instanceof CtSourceFieldVariable) {
                addSourceField((CtSourceFieldVariable) var);
            }
        }
    }

    public void addSourceField(CtSourceFieldVariable var) {
        // putIfAbsent stores a variable once per source entity. The same name under two entities
        // is stored twice, and getAllSourceFields keeps the later one.
        sourceFields.computeIfAbsent(var.getSourceEntity(), k -> new LinkedHashMap<>()).putIfAbsent(var.getVar(), var);
        // Only base-data fields get an info entry, built from the id of the base entity they refer
        // to.
        if (var.getSourceField() instanceof BasedataProp) {
            baseDataPropInfoMap.putIfAbsent(var.getVar(), new BaseDataPropInfo(((BasedataProp) var.getSourceField()).getBaseEntityId()));
        }
    }

    public Map<String, CtSourceFieldVariable> getAllSourceFields() {
        Map<String, CtSourceFieldVariable> all = new LinkedHashMap<>();
        for (Map<String, CtSourceFieldVariable> fields : sourceFields.values()) {
            // Merges in entity order; a name present under several entities ends up with the last
            // entity's variable.
            all.putAll(fields);
        }
        return all;
    }

    /**
     * 添加分组键构造器，并加载其字段
     */
    public void addSourceRowsGroupKeyBuilders(CtSourceRowsGroupKeyBuilder builder) {
        sourceRowsGroupKeyBuilders.add(builder);
        for (ICtVariableMode var : builder.getVars()) {
            // Every builder variable is cast to CtSourceFieldVariable, so a variable of any other
            // kind throws ClassCastException.
            addSourceField((CtSourceFieldVariable) var);
        }
    }

    public List<CtSourceRowsGroupKeyBuilder> getSourceRowsGroupKeyBuilders() {
        return sourceRowsGroupKeyBuilders;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public Map<String, BaseDataPropInfo> getBaseDataPropInfoMap() {
        return baseDataPropInfoMap;
    }

    public List<DynamicObject> getSourceRows() {
        return sourceRows;
    }

    public void setSourceRows(List<DynamicObject> sourceRows) {
        this.sourceRows = sourceRows;
    }

    /**
     * 源单字段完整属性名到源单行列名的映射
     */
    public Map<String, String> getSrcFldAlias() {
        return srcFldAlias;
    }

    /**
     * 源单字段完整属性名到源单行列的映射
     */
    public Map<String, DynamicProperty> getSrcFldPropertys() {
        return srcFldPropertys;
    }

    /**
     * 按过滤条件读取源单行（每个字段一列，单据id列名为id），并记下各字段的列
     */
    public DynamicObjectCollection loadSourceRows(String sourceEntityNumber, QFilter[] filters) {
        List<String> selects = new ArrayList<>();
        // Cleared first so that aliases are numbered from zero for this query.
        srcFldAlias.clear();
        for (CtSourceFieldVariable var : getAllSourceFields().values()) {
            // The id variable keeps the column name id, which other steps read as the bill id
            // through row.get("id"). Every other variable gets f plus the number of aliases so
            // far, so billno, id, amount give f0, id, f2.
            String alias = "id".equals(var.getVar()) ? "id" : "f" + srcFldAlias.size();
            srcFldAlias.put(var.getVar(), alias);
            selects.add(var.getFullPropName() + " " + alias);
        }
        DynamicObjectCollection rows;
        ORM orm = ORM.create();
        // The DataSet is closed by try-with-resources once its rows have been copied into a plain
        // collection.
        try (DataSet ds = orm.queryDataSet(getClass().getName(), sourceEntityNumber, String.join(",", selects), filters)) {
            rows = orm.toPlainDynamicObjectCollection(ds);
        }
        srcFldPropertys.clear();
        for (Map.Entry<String, String> alias : srcFldAlias.entrySet()) {
            // Each alias is looked up on the result's row type, so callers can read a field's
            // value through its DynamicProperty.
            srcFldPropertys.put(alias.getKey(), rows.getDynamicObjectType().getProperty(alias.getValue()));
        }
        return rows;
    }
}
