/*
 * Which rule each source bill was pushed by.
 */
package kd.bos.service.ctbotp.convert;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 下推规则报告
 */
public class CtConvertReportManager {

    private final Map<Object, String[]> billRules = new LinkedHashMap<>();

    /**
     * 记下源单所用的规则id与名称
     */
    public void updateRuleId(Object billId, String ruleId, String ruleName) {
        billRules.put(billId, new String[] {ruleId, ruleName});
    }
}
