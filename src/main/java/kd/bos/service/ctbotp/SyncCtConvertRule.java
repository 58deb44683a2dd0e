/*
 * Synchronizes conversion rules and tracks sync log records. syncRule flattens a rule tree into
 * its nodes and deserializes each one into rule metadata with the root node. It saves all the
 * metadata in one call, collects version ids when that save reports success, then saves rule
 * versions for every node whose dev type is not "2". All of this runs in a new transaction, and a
 * failure becomes an unsuccessful result rather than an exception. getSyncRec reads a sync record
 * by id, and updateSyncStatus sets the source status of one row in ct_botp_rule_synclog.
 */
package kd.bos.service.ctbotp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.syncdata.SyncRuleRecord;
import kd.bos.entity.ctbotp.syncdata.SyncRuleResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.metadata.ctbotp.CtRuleTreeNode;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 转换规则同步服务
 *
 */
public class SyncCtConvertRule {

    private final static Log log = LogFactory.getLog(SyncCtConvertRule.class);

    private static final String CT_BOTP_CONVERTRULE_SYNCLOG = "ct_botp_rule_synclog";

    /**
     * 同步转换规则
     *
     * @param rootRuleNode 规则根节点
     * @return SyncRuleResult 同步结果
     */
    public SyncRuleResult syncRule(CtRuleTreeNode rootRuleNode) {
        SyncRuleResult result = new SyncRuleResult();
        // The same flattened node list drives both the deserialize loop and the rule-version loop.
        List<CtRuleTreeNode> ruleNodes = rootRuleNode.mergeAllChildren();
        // A set, so nodes that share a version id add it only once.
        Set<Long> verIds = new HashSet<>(ruleNodes.size());
        try (TXHandle h = TX.requiresNew()) {
            try {
                //反序列化规则实体
                List<CtConvertRuleMetadata> metadataList = new ArrayList<>(ruleNodes.size());
                for (CtRuleTreeNode ruleNode : ruleNodes) {
                    CtConvertRuleMetadata ruleMetadata = ruleNode.deserialize(rootRuleNode);
                    metadataList.add(ruleMetadata);
                }

                //存储规则元数据
                Map<String, Object> map = CtConvertMetaServiceHelper.syncRuleSave(metadataList.toArray(new CtConvertRuleMetadata[0]));
                // When the save map reports failure, verIds stays empty and the result ends
                // unsuccessful. The rule-version save below still runs and is not rolled back.
                if ((Boolean) map.get("success")) {
                    //如果同步成功，取规则版本id
                    for (CtConvertRuleMetadata ruleMetadata : metadataList) {
                        long verId = ruleMetadata.getRuleElement().getCurrentVerId();
                        // Dev type "2" records the extension version id instead of the current
                        // version id.
                        if (ruleMetadata.getDevType().equals("2")) {
                            // 2 表单插件转换；
                            verId = ruleMetadata.getRuleElement().getExtVerId();
                        }
                        verIds.add(verId);
                    }
                }
                //保存规则
                List<String> ruleIds = new ArrayList<>(16);
                // Nodes with dev type "2" are left out here, whether or not the metadata save
                // succeeded.
                for (CtRuleTreeNode ruleNode : ruleNodes) {
                    // 2 表单插件转换；
                    if (!ruleNode.getDevType().equals("2")) {
                        log.info("saveRuleVer:{}", ruleNode.getId());
                        ruleIds.add(ruleNode.getId());
                    }
                }
                CtConvertMetaServiceHelper.saveRuleVer(ruleIds.toArray(new String[0]));

                // An empty version set only marks the result unsuccessful; it does not roll back
                // what was already written.
                if (verIds.size() <= 0) {
                    result.setSuccess(false);
                } else {
                    result.setVerIds(verIds);
                }

            } catch (Throwable e) {
                // The throwable is swallowed after rollback, so callers learn of the failure only
                // through the success flag, never by an exception.
                h.markRollback();
                log.error(e);
                result.setSuccess(false);
            }
        }
        return result;
    }

    /**
     * 根据同步单据id获取同步记录
     *
     * @param verId 同步单据id
     * @return 同步记录
     */
    public SyncRuleRecord getSyncRec(Long verId) {
        SyncRuleRecord record = null;
        IDataEntityType dType = OrmUtils.getDataEntityType(SyncRuleRecord.class);
        // Read failures are logged and give null, so a null return can mean a missing record or an
        // error.
        try {
            record = (SyncRuleRecord) BusinessDataReader.read(verId, dType, false);
        } catch (Exception e) {
            log.error(e);
        }
        return record;
    }

    /**
     * 修改同步记录表源状态
     *
     * @param verId 同步记录id
     */
    public void updateSyncStatus(Long verId) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(CT_BOTP_CONVERTRULE_SYNCLOG);
        // The sub-entity type limits the loaded and saved object to these four fields, so other
        // columns of the log row are not rewritten.
        MainEntityType subEntityType = mainEntityType.getSubEntityType(Arrays.asList("id", "sourcestatus", "updatetime", "modifier"));
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(verId, subEntityType);
        dynamicObject.set("updatetime", new Date());
        dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
        dynamicObject.set("sourcestatus", "S");
        SaveServiceHelper.update(dynamicObject);
    }

}
