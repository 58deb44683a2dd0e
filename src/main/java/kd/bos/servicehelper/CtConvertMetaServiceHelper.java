/*
 * Stores and reads this tenant's cross-tenant convert rules: the rules (ct_botp_rule, the rule as
 * JSON with its forms, tenants and version ids in columns), their versions (ct_botp_rule_ver, keyed
 * by version id) and, through CtConvertRuleCache, the sync record of each version. It also answers
 * a form's cross-tenant link set and main table definition for the pipelines.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.metadata.ctbotp.CtConvertRuleVer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 跨租户转换规则元数据服务
 */
public class CtConvertMetaServiceHelper {

    private static final String BOS_MSERVICE_CTBOTP = "bos-mservice-ctbotp";
    private static final String RULE = "ct_botp_rule";
    private static final String RULE_VER = "ct_botp_rule_ver";
    private static final String RULE_ID = "ruleid";
    private static final String DATA = "data";
    /** 表单插件转换 */
    private static final String DEV_TYPE_PLUGIN = "2";

    /**
     * Stores the rules and creates the sync record of each rule's version (the extension version,
     * also stored as a version, for dev type "2"). A rule lacking its id, source or target form or
     * version is not stored: "success" is then false and "message" names it.
     */
    public static Map<String, Object> syncRuleSave(CtConvertRuleMetadata[] metadatas) {
        List<String> failed = new ArrayList<>();
        for (CtConvertRuleMetadata metadata : metadatas) {
            CtConvertRuleElement rule = metadata.getRuleElement();
            long verId = DEV_TYPE_PLUGIN.equals(metadata.getDevType()) ? rule.getExtVerId() : rule.getCurrentVerId();
            if (StringUtils.isBlank(metadata.getId()) || StringUtils.isBlank(rule.getSourceEntityNumber())
                    || StringUtils.isBlank(rule.getTargetEntityNumber()) || verId <= 0) {
                failed.add(String.valueOf(metadata.getId()));
                continue;
            }
            DynamicObject row = loadRuleRow(metadata.getId());
            if (row == null) {
                row = BusinessDataServiceHelper.newDynamicObject(RULE);
                row.set(RULE_ID, metadata.getId());
            }
            row.set("number", rule.getNumber());
            row.set("name", rule.getName());
            row.set("devtype", metadata.getDevType());
            row.set("sourcetenant", rule.getSourceTenant());
            row.set("sourcedatacenter", rule.getSourceDataCenter());
            row.set("sourceentity", rule.getSourceEntityNumber());
            row.set("targettenant", rule.getTargetTenant());
            row.set("targetdatacenter", rule.getTargetDataCenter());
            row.set("targetentity", rule.getTargetEntityNumber());
            row.set("currentverid", rule.getCurrentVerId());
            row.set("extverid", rule.getExtVerId());
            row.set(DATA, SerializationUtils.toJsonString(rule));
            row.set("modifytime", new Date());
            SaveServiceHelper.save(new DynamicObject[] {row});
            if (DEV_TYPE_PLUGIN.equals(metadata.getDevType())) {
                saveVersion(metadata.getId(), verId, rule);
            }
            CtConvertRuleCache.updateSyncRuleRec(rule, verId);
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", failed.isEmpty());
        if (!failed.isEmpty()) {
            result.put("message", String.format(ResManager.loadKDString("转换规则%s缺少标识、源单、目标单或版本，未保存。",
                "CtConvertMetaServiceHelper_0", BOS_MSERVICE_CTBOTP), String.join(",", failed)));
        }
        return result;
    }

    /** Stores the current version of each stored rule; an id with no stored rule throws. */
    public static void saveRuleVer(String[] ruleIds) {
        for (String ruleId : ruleIds) {
            CtConvertRuleMetadata metadata = loadMeta(ruleId);
            if (metadata == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("转换规则%s不存在。",
                    "CtConvertMetaServiceHelper_1", BOS_MSERVICE_CTBOTP), ruleId));
            }
            saveVersion(ruleId, metadata.getRuleElement().getCurrentVerId(), metadata.getRuleElement());
        }
    }

    private static void saveVersion(String ruleId, long verId, CtConvertRuleElement rule) {
        DynamicObject ver = BusinessDataServiceHelper.loadSingle(verId, RULE_VER);
        if (ver == null) {
            ver = BusinessDataServiceHelper.newDynamicObject(RULE_VER);
            ver.set("id", verId);
        }
        ver.set(RULE_ID, ruleId);
        ver.set(DATA, SerializationUtils.toJsonString(rule));
        ver.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {ver});
    }

    /** The rules from the source tenant, data center and form to the target ones. */
    public static List<CtConvertRuleMetadata> loadMetas(String sourceTenant, String sourceDataCenter, String sourceEntityNumber,
            String targetTenant, String targetDataCenter, String targetEntityNumber) {
        QFilter filter = new QFilter("sourcetenant", "=", sourceTenant).and("sourcedatacenter", "=", sourceDataCenter)
            .and("sourceentity", "=", sourceEntityNumber).and("targettenant", "=", targetTenant)
            .and("targetdatacenter", "=", targetDataCenter).and("targetentity", "=", targetEntityNumber);
        List<CtConvertRuleMetadata> metadatas = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(RULE, null, filter.toArray())) {
            metadatas.add(toMeta(row));
        }
        return metadatas;
    }

    /** The stored rule, or null. */
    public static CtConvertRuleMetadata loadMeta(String ruleId) {
        DynamicObject row = loadRuleRow(ruleId);
        return row == null ? null : toMeta(row);
    }

    /** The stored version of the rule: the extension version when one is given, else the version; or null. */
    public static CtConvertRuleVer loadRuleVer(String ruleId, String verId, String extVerId) {
        String id = isVerId(extVerId) ? extVerId : verId;
        DynamicObject row = isVerId(id) ? BusinessDataServiceHelper.loadSingle(Long.valueOf(id), RULE_VER) : null;
        if (row == null || !StringUtils.equals(ruleId, row.getString(RULE_ID))) {
            return null;
        }
        CtConvertRuleVer ver = new CtConvertRuleVer();
        ver.setFid((Long) row.getPkValue());
        ver.setRuleId(ruleId);
        ver.setRule(SerializationUtils.fromJsonString(row.getString(DATA), CtConvertRuleElement.class));
        return ver;
    }

    /** Deletes the rules; their versions and sync records stay for the bills already pushed by them. */
    public static void delete(String[] ruleIds) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(RULE, "id", new QFilter(RULE_ID, "in", ruleIds).toArray());
        Object[] pks = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            pks[i] = rows[i].getPkValue();
        }
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(RULE), pks);
    }

    /** The cross-tenant link set of the form, or null. */
    public static CtLinkSetElement loadCtLinkSet(String entityNumber) {
        return EntityMetadataCache.getCtLinkSet(entityNumber);
    }

    /** The definition of the form's main table. */
    public static TableDefine loadMainTableDefine(String entityNumber) {
        return EntityMetadataCache.loadTableDefine(entityNumber, entityNumber);
    }

    private static DynamicObject loadRuleRow(String ruleId) {
        return BusinessDataServiceHelper.loadSingle(RULE, new QFilter(RULE_ID, "=", ruleId).toArray());
    }

    private static CtConvertRuleMetadata toMeta(DynamicObject row) {
        CtConvertRuleMetadata metadata = new CtConvertRuleMetadata();
        metadata.setId(row.getString(RULE_ID));
        metadata.setDevType(row.getString("devtype"));
        metadata.setRuleElement(SerializationUtils.fromJsonString(row.getString(DATA), CtConvertRuleElement.class));
        return metadata;
    }

    private static boolean isVerId(String verId) {
        return verId != null && verId.matches("[1-9]\\d*");
    }
}
