/*
 * A tree of convert rules as the rule designer sends them: each node carries a rule id, its dev
 * type and the rule, and may hold child rules. The root's rule gives the source and target tenant
 * and data center to the rules of its tree that leave them out.
 */
package kd.bos.metadata.ctbotp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtConvertRuleElement;

/**
 * 转换规则树节点
 */
public class CtRuleTreeNode {

    private String id;
    private String devType = "0";
    private CtConvertRuleElement rule;
    private List<CtRuleTreeNode> children = new ArrayList<>();

    /** This node and all nodes below it, each before its children. */
    public List<CtRuleTreeNode> mergeAllChildren() {
        List<CtRuleTreeNode> all = new ArrayList<>();
        all.add(this);
        for (CtRuleTreeNode child : children) {
            all.addAll(child.mergeAllChildren());
        }
        return all;
    }

    /** The rule metadata of this node (the rule takes the node's id), with the root's tenants and data centers where it has none. */
    public CtConvertRuleMetadata deserialize(CtRuleTreeNode root) {
        CtConvertRuleElement element = rule == null ? new CtConvertRuleElement() : rule;
        CtConvertRuleElement rootRule = root.getRule() == null ? element : root.getRule();
        element.setId(id);
        if (StringUtils.isBlank(element.getSourceTenant())) {
            element.setSourceTenant(rootRule.getSourceTenant());
            element.setSourceDataCenter(rootRule.getSourceDataCenter());
        }
        if (StringUtils.isBlank(element.getTargetTenant())) {
            element.setTargetTenant(rootRule.getTargetTenant());
            element.setTargetDataCenter(rootRule.getTargetDataCenter());
        }
        CtConvertRuleMetadata metadata = new CtConvertRuleMetadata();
        metadata.setId(id);
        metadata.setDevType(devType);
        metadata.setRuleElement(element);
        return metadata;
    }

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

    public CtConvertRuleElement getRule() {
        return rule;
    }

    public void setRule(CtConvertRuleElement rule) {
        this.rule = rule;
    }

    public List<CtRuleTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<CtRuleTreeNode> children) {
        this.children = children;
    }
}
