/*
 * Reads stored cross-tenant convert rule metadata.
 */
package kd.bos.service.metadata;

import kd.bos.metadata.ctbotp.CtConvertRuleVer;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

/**
 * 跨租户转换规则元数据读取
 */
public class CtBOTPMetadataReader {

    /**
     * 规则的某个版本（有扩展版本时取扩展版本），找不到时为null
     */
    public static CtConvertRuleVer loadCtConvertRuleByVerId(String ruleId, String verId, String extVerId) {
        // Delegates to CtConvertMetaServiceHelper.loadRuleVer. extVerId is used only when it is a
        // positive integer string, and a version stored under another rule id also gives null.
        return CtConvertMetaServiceHelper.loadRuleVer(ruleId, verId, extVerId);
    }
}
