/*
 * Stand-in for the host platform's metadata cache: builds entity types from the JSON files
 * metadata/<entity number>.json on the classpath, in this one format:
 *   { "number", "name" (caption), "alias" (table), "kind": bill | basedata | flex | entity,
 *     "billNo", "billStatus", "mainOrg", "appId", "numberProp", "nameProp", "masterIdType", "masterIdProp",
 *     "attachmentPanels", "disVisitFields", "ctLinkSet" (read by the stand-ins that need them),
 *     "properties": [ { "name", "type", "alias", "caption", "ref" (referenced entity),
 *                     "baseProp", "flexType" (of a flex field: its base-data field, and its kind: 1 auxiliary
 *                     properties, 2 or 21 accounting dimensions) } ],
 *     "entries": [ { "name", "alias", "caption", "properties": [...], "entries": [...] } ],
 *     "operations": { "<op key>": { "type": save | submit | audit | ..., "name", "parameter": {...},
 *                     "validations": [...] (see EntityOperateService) } } }
 * A form without "operations" has the standard ones, each keyed by its type. An operation the
 * designer saved (saveDataEntityOperate) replaces the file's until the host stops.
 * Every entity gets a primary key "id" (column fid, fentryid in an entry, fdetailid in a
 * sub-entry); entry rows also get "seq". Property types are the keys of PROP_TYPES.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;

public class EntityMetadataCache {

    /** Property classes by the "type" word of the metadata files. */
    public static final Map<String, String> PROP_TYPES = new HashMap<>();

    static {
        String p = "kd.bos.entity.property.";
        String[][] types = {{"text", "TextProp"}, {"largetext", "LargeTextProp"}, {"multilang", "MuliLangTextProp"},
            {"integer", "IntegerProp"}, {"long", "LongProp"}, {"decimal", "DecimalProp"}, {"date", "DateProp"},
            {"datetime", "DateTimeProp"}, {"boolean", "BooleanProp"}, {"picture", "PictureProp"},
            {"basedata", "BasedataProp"}, {"org", "MainOrgProp"}, {"assistant", "AssistantProp"},
            {"billtype", "BillTypeProp"}, {"masterbasedata", "MasterBasedataProp"}, {"itemclass", "ItemClassProp"},
            {"refbill", "RefBillProp"}, {"flex", "FlexProp"}};
        for (String[] t : types) {
            PROP_TYPES.put(t[0], p + t[1]);
        }
    }

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = CACHE.get(number);
        if (type != null) {
            return type;
        }
        synchronized (CACHE) {
            type = CACHE.get(number);
            if (type == null) {
                type = build(number, true);
            }
        }
        return type;
    }

    /** A new type built from the definition, not shared with other callers. */
    /** The form's type holding only the named properties. */
    public static MainEntityType getSubDataEntityType(String number, java.util.Collection<String> names) {
        return getDataEntityType(number).getSubEntityType(names);
    }

    public static MainEntityType getDataEntityTypeNoCache(String number) {
        return build(number, false);
    }

    private static final String[] OP_TYPES = {"save", "submit", "unsubmit", "audit", "unaudit", "delete", "draft",
        "invalid", "valid"};
    private static final String[] OP_NAMES = {"保存", "提交", "撤销", "审核", "反审核", "删除", "暂存", "作废", "生效"};

    /** The operations of a form: its "operations", or the standard ones keyed by their type. */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> operations(String number) {
        JSONObject json = readMetadata(number);
        Map<String, Map<String, Object>> ops = new java.util.LinkedHashMap<>();
        if (json != null && json.containsKey("operations")) {
            for (Map.Entry<String, Object> e : json.getJSONObject("operations").entrySet()) {
                Map<String, Object> op = new HashMap<>((Map<String, Object>) e.getValue());
                op.put("key", e.getKey());
                ops.put(e.getKey(), op);
            }
            return ops;
        }
        for (int i = 0; i < OP_TYPES.length; i++) {
            String type = OP_TYPES[i];
            Map<String, Object> op = new HashMap<>();
            op.put("key", type);
            op.put("type", type);
            op.put("name", OP_NAMES[i]);
            ops.put(type, op);
        }
        return ops;
    }

    private static final Map<String, Map<String, Object>> SAVED_OPERATES = new ConcurrentHashMap<>();

    /** The operation metadata of a form's operation, or null. */
    public static Map<String, Object> getDataEntityOperate(String number, String opKey) {
        Map<String, Object> saved = SAVED_OPERATES.get(number + "." + opKey);
        return saved != null ? saved : operations(number).get(opKey);
    }

    /** The designer's save of a form's operation (with its "key"), e.g. its validations. */
    public static void saveDataEntityOperate(String number, Map<String, Object> operate) {
        SAVED_OPERATES.put(number + "." + operate.get("key"), operate);
    }

    /** The keys of a form's standard operations. */
    public static kd.bos.entity.operate.Operations getDataEntityOperations(String number) {
        Map<String, String> keyByType = new HashMap<>();
        for (Map<String, Object> op : operations(number).values()) {
            keyByType.putIfAbsent(String.valueOf(op.get("type")), String.valueOf(op.get("key")));
        }
        return new kd.bos.entity.operate.Operations(keyByType);
    }

    private static final Map<String, kd.bos.entity.botp.runtime.TableDefine> TABLES = new ConcurrentHashMap<>();

    /** The definition of the table of an entity (header or entry) of a form, with its id. */
    public static kd.bos.entity.botp.runtime.TableDefine loadTableDefine(String number, String entityKey) {
        return TABLES.computeIfAbsent(number + "." + entityKey,
            k -> new kd.bos.entity.botp.runtime.TableDefine(kd.bos.db.DB.genGlobalLongId(), number, entityKey));
    }

    /** The table definition with this id, or null. */
    public static kd.bos.entity.botp.runtime.TableDefine loadTableDefine(Long tableId) {
        return TABLES.values().stream().filter(t -> t.getTableId().equals(tableId)).findFirst().orElse(null);
    }

    /** The row types of the link-set tables, by table name. */
    private static final Map<String, MainEntityType> LINK_TABLES = new ConcurrentHashMap<>();

    /**
     * The cross-tenant link set of a form (its "ctLinkSet"), or null. Its tracker table and entry
     * link tables exist in the tenant once it is set up, so they are made here when missing.
     */
    public static CtLinkSetElement getCtLinkSet(String number) {
        JSONObject json = readMetadata(number);
        CtLinkSetElement set = json == null ? null : json.getObject("ctLinkSet", CtLinkSetElement.class);
        if (set != null) {
            ensureLinkTable("ctbotp_snapshot_tc", set.getCtTrackerTable());
            for (CtLinkSetItemElement item : set.getItems()) {
                ensureLinkTable("ctbotp_snapshot_lk", item.getCtTableName());
            }
        }
        return set;
    }

    private static void ensureLinkTable(String rowEntity, String table) {
        if (table != null) {
            kd.bos.data.BusinessDataWriter.ensureTable(LINK_TABLES.computeIfAbsent(table, t -> {
                MainEntityType type = getDataEntityTypeNoCache(rowEntity);
                type.setAlias(t);
                return type;
            }));
        }
    }

    /** The raw JSON definition of an entity, or null when there is none. */
    public static JSONObject readMetadata(String number) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(number, e);
        }
    }

    private static MainEntityType build(String number, boolean cache) {
        JSONObject json = readMetadata(number);
        if (json == null) {
            throw new IllegalArgumentException("实体元数据不存在：" + number);
        }
        String kind = json.getString("kind");
        MainEntityType type;
        if ("bill".equals(kind)) {
            BillEntityType bill = new BillEntityType();
            bill.setBillNo(json.getString("billNo"));
            bill.setBillStatus(json.getString("billStatus"));
            type = bill;
        } else if ("basedata".equals(kind)) {
            BasedataEntityType bd = new BasedataEntityType();
            if (json.containsKey("numberProp")) {
                bd.setNumberProperty(json.getString("numberProp"));
            }
            if (json.containsKey("nameProp")) {
                bd.setNameProperty(json.getString("nameProp"));
            }
            bd.setMasteridType(json.getIntValue("masterIdType"));
            bd.setMasteridPropName(json.getString("masterIdProp"));
            type = bd;
        } else {
            type = "flex".equals(kind) ? new FlexEntityType() : new MainEntityType();
        }
        type.setMainOrg(json.getString("mainOrg"));
        if (json.containsKey("appId")) {
            type.setAppId(json.getString("appId"));
        }
        List<BasedataProp> refs = new ArrayList<>();
        fill(type, json, "fid", null, refs);
        if (cache) {
            CACHE.put(number, type);
        }
        for (BasedataProp ref : refs) {
            if (readMetadata(ref.getBaseEntityId()) != null) {
                ref.setComplexType(getDataEntityType(ref.getBaseEntityId()));
            }
        }
        return type;
    }

    private static void fill(DynamicObjectType type, JSONObject json, String pkAlias, String parentPkAlias,
            List<BasedataProp> refs) {
        type.setName(json.getString("number") != null ? json.getString("number") : json.getString("name"));
        type.setAlias(json.getString("alias"));
        type.setDisplayName(new LocaleString(json.getString(json.containsKey("number") ? "name" : "caption")));
        LongProp pk = new LongProp();
        pk.setName("id");
        pk.setAlias(pkAlias);
        pk.setPrimaryKey(true);
        type.addProperty(pk);
        if (parentPkAlias != null) {
            FieldProp seq = new kd.bos.entity.property.IntegerProp();
            seq.setName("seq");
            seq.setAlias("fseq");
            type.addProperty(seq);
        }
        JSONArray props = json.getJSONArray("properties");
        for (int i = 0; props != null && i < props.size(); i++) {
            JSONObject pj = props.getJSONObject(i);
            String cls = PROP_TYPES.get(pj.getString("type"));
            if (cls == null) {
                throw new IllegalArgumentException("未知的字段类型：" + pj.getString("type"));
            }
            DynamicProperty prop;
            try {
                prop = (DynamicProperty) Class.forName(cls).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(cls, e);
            }
            prop.setName(pj.getString("name"));
            prop.setAlias(pj.containsKey("alias") ? pj.getString("alias") : "f" + pj.getString("name"));
            prop.setDisplayName(new LocaleString(pj.getString("caption")));
            if (prop instanceof BasedataProp) {
                ((BasedataProp) prop).setBaseEntityId(pj.getString("ref"));
                refs.add((BasedataProp) prop);
            }
            if (prop instanceof kd.bos.entity.property.FlexProp) {
                ((kd.bos.entity.property.FlexProp) prop).setBasePropertyKey(pj.getString("baseProp"));
                ((kd.bos.entity.property.FlexProp) prop).setFlexTypeId(pj.getIntValue("flexType"));
            }
            type.addProperty(prop);
        }
        JSONArray entries = json.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject ej = entries.getJSONObject(i);
            EntryType entry = parentPkAlias == null ? new EntryType() : new SubEntryType();
            entry.setDBRouteKey(type.getDBRouteKey());
            fill(entry, ej, parentPkAlias == null ? "fentryid" : "fdetailid", pkAlias, refs);
            entry.setParent(type);
            DynamicCollectionProperty prop = new EntryProp();
            prop.setName(entry.getName());
            prop.setItemType(entry);
            prop.setDisplayName(entry.getDisplayName());
            type.addProperty(prop);
        }
    }
}
