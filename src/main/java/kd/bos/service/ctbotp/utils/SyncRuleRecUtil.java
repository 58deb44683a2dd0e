/*
 * Refreshes the sync rule relation cache for every convert rule metadata that shares the given
 * rule's source and target tenant, data center and entity number.
 */
package kd.bos.service.ctbotp.utils;

import java.util.List;

import kd.bos.entity.ctbotp.CtConvertRuleCache;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

public class SyncRuleRecUtil {
    /**
     * 更新同步规则关系表
     * @param rule
     */
    public static void updateSyncRuleRec(CtConvertRuleElement rule){
        List<CtConvertRuleMetadata> ruleMetas = CtConvertMetaServiceHelper.loadMetas(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber());
        for (CtConvertRuleMetadata metadata : ruleMetas) {
            // Uses the current version id, or the extension version id when the dev type is "2";
            // that version is passed to the cache update together with the rule element.
            Long verId = metadata.getRuleElement().getCurrentVerId();
            if (metadata.getDevType().equals("2")){
                verId = metadata.getRuleElement().getExtVerId();
            }
            CtConvertRuleCache.updateSyncRuleRec(metadata.getRuleElement(),verId);

        }
    }
}
