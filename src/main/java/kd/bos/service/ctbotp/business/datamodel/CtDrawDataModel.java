/*
 * The data model the target-side save builds bills in: one model for a whole request, bound to
 * one bill at a time (draw). New bills take their defaults from the form, from context variables
 * named like a header field (the main organisation) and from the default-value services. Entry
 * rows are read and added by entry key; a sub-entry's rows are those of its parent entry's
 * current row.
 */
package kd.bos.service.ctbotp.business.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 协同生单数据模型
 */
public class CtDrawDataModel implements IDataModel {

    /**
     * Form number whose main entity type getDataEntityType looks up again from the metadata cache
     * on every call; the model keeps no copy of the type.
     */
    private final String entityNumber;
    private final String pageId;
    /**
     * Services other than default-value providers go into this map, which is the one the caller
     * passed in, so the caller's map receives them; a later service of the same type replaces the
     * earlier one.
     */
    private final Map<Class<?>, Object> services;
    /**
     * Values keyed by field name; in createNewData a non-null value here takes priority over every
     * default-value provider.
     */
    private final Map<String, Object> contextVariables = new HashMap<>();
    /**
     * Current row index per entry key, used by getEntryEntity to choose the parent row of a
     * sub-entry; an entry with no entry here counts as row 0.
     */
    private final Map<String, Integer> currentRows = new HashMap<>();
    /**
     * Default-value providers in the order they were added; createNewData asks them from last to
     * first.
     */
    private final List<IDefValueProvider> defValueProviders = new ArrayList<>();
    /**
     * The bill bound by draw; it stays null until createNewData or draw runs, and every entry
     * method reads through it.
     */
    private DynamicObject dataEntity;

    public CtDrawDataModel(String entityNumber, String pageId, Map<Class<?>, Object> services) {
        this.entityNumber = entityNumber;
        this.pageId = pageId;
        this.services = services;
    }

    public MainEntityType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }

    /**
     * 本模型不触发值改变事件，初始化期间无需抑制
     */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    @Override
    public Object createNewData() {
        MainEntityType type = getDataEntityType();
        DynamicObject bill = new DynamicObject(type);
        // Entries (collection properties) and the primary key get no default here, so only header
        // fields are filled.
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty || p == type.getPrimaryKey()) {
                continue;
            }
            // A context variable named like the field wins; only when it is null are the providers
            // asked, newest first, and the loop stops at the first non-null answer. For example,
            // with a layout provider added first and a bill-type provider added second, the bill
            // type field asks the bill-type provider first and takes its id.
            Object value = contextVariables.get(p.getName());
            for (int i = defValueProviders.size() - 1; value == null && i >= 0; i--) {
                value = defValueProviders.get(i).getDefValue(p);
            }
            // A null result leaves whatever value the new object already holds for that field.
            if (value != null) {
                bill.set(p.getName(), value);
            }
        }
        // Binding goes through the overload so the new bill also gets its current rows reset.
        return createNewData(bill);
    }

    public Object createNewData(Object data) {
        // The data must be a DynamicObject; any other type fails this cast.
        draw((DynamicObject) data);
        return data;
    }

    /**
     * 绑定要处理的单据
     */
    public void draw(DynamicObject bill) {
        this.dataEntity = bill;
        // Without this clear, sub-entry reads on the new bill would start from row positions left
        // by the previous bill.
        currentRows.clear();
    }

    @Override
    public void clearNoDataRow() {
        for (EntityType entity : getDataEntityType().getAllEntities().values()) {
            // The main entity has no parent and is skipped, so only entries and sub-entries are
            // cleaned.
            if (entity.getParent() == null) {
                continue;
            }
            // Through getEntryEntity, a sub-entry is cleaned only under its parent entry's current
            // row.
            Iterator<DynamicObject> rows = getEntryEntity(entity.getName()).iterator();
            while (rows.hasNext()) {
                DynamicObject row = rows.next();
                boolean empty = true;
                for (IDataEntityProperty p : entity.getProperties()) {
                    // The primary key, "seq" and nested collections do not count towards whether a
                    // row holds data.
                    Object v = p == entity.getPrimaryKey() || "seq".equals(p.getName()) || p instanceof DynamicCollectionProperty
                        ? null : row.get(p.getName());
                    // A row is empty only if every other field is null, an empty string or a
                    // number equal to zero. For example, a row with quantity 0 and blank text is
                    // removed, while a Boolean false or any referenced object keeps it.
                    empty &= v == null || "".equals(v) || (v instanceof Number && ((Number) v).doubleValue() == 0);
                }
                if (empty) {
                    // Removing through the iterator lets the collection shrink while it is walked.
                    rows.remove();
                }
            }
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    public void putContextVariable(String key, Object value) {
        // A later value for the same key replaces the earlier one; removing the key lets the
        // providers decide that field for later new bills.
        contextVariables.put(key, value);
    }

    public void removeContextVariable(String key) {
        contextVariables.remove(key);
    }

    /**
     * 添加服务；缺省值服务依次叠加，后加的优先
     */
    public void addService(Class<?> type, Object service) {
        if (service instanceof IDefValueProvider) {
            // Default-value providers are stacked in a list rather than keyed by type, so several
            // can be active and the one added last is asked first.
            defValueProviders.add((IDefValueProvider) service);
        } else {
            services.put(type, service);
        }
    }

    /**
     * 分录的行；子分录取其上级分录当前行下的行
     */
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        // The key must name an entity of the form; for an unknown key this is null and the next
        // line fails.
        DynamicObjectType entry = getDataEntityType().getAllEntities().get(entryKey);
        DynamicObjectType parent = entry.getParent();
        // An entity whose parent has no parent hangs directly off the bill, so its rows come
        // straight from the bound bill.
        if (parent.getParent() == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        // For a sub-entry, the recursion first resolves the parent entry's rows, which at deeper
        // levels in turn use their own parent's current row.
        DynamicObjectCollection parentRows = getEntryEntity(parent.getName());
        int row = currentRows.getOrDefault(parent.getName(), 0);
        // If the parent's current row lies beyond its rows (for example index 3 with 2 rows), a
        // fresh empty collection is returned that is not attached to the bill, so rows added to it
        // are not kept.
        return row < parentRows.size() ? parentRows.get(row).getDynamicObjectCollection(entryKey)
            : new DynamicObjectCollection(entry, null);
    }

    public DynamicObject getEntryEntity(String entryKey, int rowIndex) {
        // The row index counts within the collection getEntryEntity resolves, so for a sub-entry
        // it is relative to the parent's current row.
        return getEntryEntity(entryKey).get(rowIndex);
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public void batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        // Rows are appended after the existing ones; a count of zero or less adds none.
        for (int i = 0; i < count; i++) {
            rows.addNew();
        }
    }

    public void deleteEntryData(String entryKey) {
        // For a sub-entry, only the rows under the parent's current row are cleared.
        getEntryEntity(entryKey).clear();
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        // No range check is made here; a later read beyond the parent's rows gets the detached
        // empty collection.
        currentRows.put(entryKey, rowIndex);
    }

    /**
     * 批量加载单据，按主键
     */
    public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] ids) {
        // Results come from the cached loader and are keyed by primary key.
        return BusinessDataServiceHelper.loadFromCache(ids, type);
    }
}
