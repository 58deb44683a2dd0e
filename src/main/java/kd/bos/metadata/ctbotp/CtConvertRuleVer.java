/*
 * One stored version of a convert rule: the version id (fid), the rule id and the rule as it was
 * in that version.
 */
package kd.bos.metadata.ctbotp;

import kd.bos.entity.ctbotp.CtConvertRuleElement;

/**
 * 跨租户转换规则版本
 */
public class CtConvertRuleVer {

    private Long fid;
    private String ruleId;
    private CtConvertRuleElement rule;

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public CtConvertRuleElement getRule() {
        return rule;
    }

    public void setRule(CtConvertRuleElement rule) {
        this.rule = rule;
    }
}
