/*
 * Gives the push and save pipelines the convert rule they run by (the current one, or the one of
 * a stored version) and keeps the sync record of each rule version.
 */
package kd.bos.entity.ctbotp;

import java.util.Date;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.ctbotp.syncdata.SyncRuleRecord;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.metadata.ctbotp.CtConvertRuleVer;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 跨租户转换规则缓存
 */
public class CtConvertRuleCache {

    /** The rule as stored now, or null. */
    public static CtConvertRuleElement loadRule(String ruleId) {
        CtConvertRuleMetadata metadata = CtConvertMetaServiceHelper.loadMeta(ruleId);
        return metadata == null ? null : metadata.getRuleElement();
    }

    /** The rule as stored in the version (the extension version when one is given), or null. */
    public static CtConvertRuleElement loadRuleByVerId(String ruleId, String verId, String extVerId) {
        CtConvertRuleVer ver = CtConvertMetaServiceHelper.loadRuleVer(ruleId, verId, extVerId);
        return ver == null ? null : ver.getRule();
    }

    /** Creates or refreshes the sync record of the rule version; a new one is not yet confirmed ("A"). */
    public static void updateSyncRuleRec(CtConvertRuleElement rule, Long verId) {
        IDataEntityType type = OrmUtils.getDataEntityType(SyncRuleRecord.class);
        SyncRuleRecord record = (SyncRuleRecord) BusinessDataReader.read(verId, type, false);
        if (record == null) {
            record = new SyncRuleRecord();
            record.setId(verId);
            record.setSourceStatus("A");
        }
        record.setRuleId(rule.getId());
        record.setSourceTenant(rule.getSourceTenant());
        record.setSourceDataCenter(rule.getSourceDataCenter());
        record.setSourceEntityNumber(rule.getSourceEntityNumber());
        record.setTargetTenant(rule.getTargetTenant());
        record.setTargetDataCenter(rule.getTargetDataCenter());
        record.setTargetEntityNumber(rule.getTargetEntityNumber());
        record.setUpdateTime(new Date());
        SaveServiceHelper.save(type, new Object[] {record});
    }
}
