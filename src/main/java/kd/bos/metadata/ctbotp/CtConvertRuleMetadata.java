/*
 * A stored cross-tenant convert rule: its id, its dev type ("2": a form plug-in conversion, whose
 * version is the extension version) and the rule itself.
 */
package kd.bos.metadata.ctbotp;

import kd.bos.entity.ctbotp.CtConvertRuleElement;

/**
 * 跨租户转换规则元数据
 */
public class CtConvertRuleMetadata {

    private String id;
    private String devType = "0";
    private CtConvertRuleElement ruleElement;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public CtConvertRuleElement getRuleElement() {
        return ruleElement;
    }

    public void setRuleElement(CtConvertRuleElement ruleElement) {
        this.ruleElement = ruleElement;
    }
}
