/*
 * One batch of a batched push: its source rows (whole bills), their group tree, the rows each
 * dependent entity map loaded for them, the target rows being built, and what the target's save
 * answered for the batch (target bill numbers and links).
 */
package kd.bos.service.ctbotp.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtExtendedDataEntitySet;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.service.ctbotp.convert.compiler.AbstractCtEntityMap;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroup;

/**
 * 分批下推批次上下文
 */
public class CtSingleBatchContext {

    /**
     * Set once at construction and never replaced; the batch works on these rows in place of the
     * link entity map's rows.
     */
    private final List<DynamicObject> sourceRows;
    /**
     * Rows each dependent entity map loaded for this batch, keyed by the map object itself.
     */
    private final Map<AbstractCtEntityMap, List<DynamicObject>> dependEntitySourceRows = new HashMap<>();
    /**
     * Null until the grouping step stores its tree through the action's setter.
     */
    private CtSourceRowsGroup sourceRowsGroupRoot;
    /**
     * Starts empty; a step that builds the target rows replaces it as a whole through the setter.
     */
    private CtExtendedDataEntitySet targetExtendedDataEntities = new CtExtendedDataEntitySet();
    /**
     * Target bill numbers the save answered for this batch, keyed by Long.
     */
    private Map<Long, String> tBillNoMap = new HashMap<>();
    /**
     * Links the save answered for this batch.
     */
    private List<CtBillLk> ctBillLks = new ArrayList<>();

    public CtSingleBatchContext(List<DynamicObject> sourceRows) {
        this.sourceRows = sourceRows;
    }

    public List<DynamicObject> getSourceRows() {
        return sourceRows;
    }

    /**
     * 依赖实体映射为本批加载的源单行
     */
    public List<DynamicObject> getDependEntitySourceRows(AbstractCtEntityMap entityMap) {
        // For a map that has no rows stored, a new empty list is returned but not kept, so adding
        // to it records nothing; setDependEntitySourceRows is the only way to store rows.
        return dependEntitySourceRows.getOrDefault(entityMap, new ArrayList<>());
    }

    public void setDependEntitySourceRows(AbstractCtEntityMap entityMap, List<DynamicObject> rows) {
        // A second call for the same entity map replaces the rows stored earlier.
        dependEntitySourceRows.put(entityMap, rows);
    }

    public CtSourceRowsGroup getSourceRowsGroupRoot() {
        return sourceRowsGroupRoot;
    }

    public void setSourceRowsGroupRoot(CtSourceRowsGroup sourceRowsGroupRoot) {
        this.sourceRowsGroupRoot = sourceRowsGroupRoot;
    }

    public CtExtendedDataEntitySet getTargetExtendedDataEntities() {
        return targetExtendedDataEntities;
    }

    public void setTargetExtendedDataEntities(CtExtendedDataEntitySet targetExtendedDataEntities) {
        this.targetExtendedDataEntities = targetExtendedDataEntities;
    }

    public Map<Long, String> gettBillNoMap() {
        return tBillNoMap;
    }

    public void settBillNoMap(Map<Long, String> tBillNoMap) {
        // Replaces the whole map, so any reference held to the previous map no longer follows this
        // context.
        this.tBillNoMap = tBillNoMap;
    }

    public List<CtBillLk> getCtBillLks() {
        return ctBillLks;
    }

    public void setCtBillLks(List<CtBillLk> ctBillLks) {
        // Replaces the whole list; references to the earlier list are not updated.
        this.ctBillLks = ctBillLks;
    }
}
