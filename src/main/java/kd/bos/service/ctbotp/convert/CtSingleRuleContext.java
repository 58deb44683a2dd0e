/*
 * The working state of one rule in a push: the rule and its compiler, the source bills still
 * selected for it, the source rows grouped into target bills and the target rows being built,
 * the target bills a cover push updates, and the batches a batched push ran.
 */
package kd.bos.service.ctbotp.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtExtendedDataEntitySet;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.service.ctbotp.convert.baseversion.CtBasedataVersionManager;
import kd.bos.service.ctbotp.convert.compiler.CtConvertRuleCompiler;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroup;

/**
 * 单规则下推上下文
 */
public class CtSingleRuleContext {

    /**
     * The push-wide context shared by every rule of the same push.
     */
    private final CtConvertContext context;
    private final CtConvertRuleElement rule;
    /**
     * Built in the constructor from this context only after context and rule are assigned, so the
     * compiler can read both through it.
     */
    private final CtConvertRuleCompiler ruleCompiler;
    /**
     * Each rule gets its own base-data version manager, so state in it does not carry over between
     * rules.
     */
    private final CtBasedataVersionManager basedataVersionManager = new CtBasedataVersionManager();
    /**
     * One per rule, reached through getMulbasedataParaManager by the steps that need it.
     */
    private final CtMulBasedataParaManager mulbasedataParaManager = new CtMulBasedataParaManager();
    /**
     * Mutable list that steps filter in place; keepSelectedRows rebuilds it and callers read the
     * narrowed list afterwards.
     */
    private final List<ListSelectedRow> selectedRows = new ArrayList<>();
    /**
     * Empty unless the steps of a cover push fill it; keys are source bill ids and values are the
     * target bill ids already pushed.
     */
    private final Map<Long, Long> coverTargetBillIds = new HashMap<>();
    /**
     * Stays empty for a push that is not batched; each batch is appended here.
     */
    private final List<CtSingleBatchContext> batchContexts = new ArrayList<>();
    /**
     * Used only when no batch is active; steps reach it through the action's getters, which prefer
     * the batch's tree.
     */
    private CtSourceRowsGroup sourceRowsGroupRoot;
    /**
     * Starts empty and is replaced as a whole by the step that builds the target rows, when no
     * batch is active.
     */
    private CtExtendedDataEntitySet targetExtendedDataEntities = new CtExtendedDataEntitySet();

    public CtSingleRuleContext(CtConvertContext context, CtConvertRuleElement rule) {
        this.context = context;
        this.rule = rule;
        this.ruleCompiler = new CtConvertRuleCompiler(this);
    }

    public CtConvertContext getContext() {
        return context;
    }

    public CtConvertRuleElement getRule() {
        return rule;
    }

    public CtConvertRuleCompiler getRuleCompiler() {
        return ruleCompiler;
    }

    public CtBasedataVersionManager getBasedataVersionManager() {
        return basedataVersionManager;
    }

    public CtMulBasedataParaManager getMulbasedataParaManager() {
        return mulbasedataParaManager;
    }

    /**
     * 本规则下推的源单
     */
    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }

    /**
     * 覆盖更新时，源单id到其已下推的目标单id
     */
    public Map<Long, Long> getCoverTargetBillIds() {
        return coverTargetBillIds;
    }

    /**
     * 分批下推已执行的批次
     */
    public List<CtSingleBatchContext> getBatchContexts() {
        return batchContexts;
    }

    public CtSourceRowsGroup getSourceRowsGroupRoot() {
        return sourceRowsGroupRoot;
    }

    public void setSourceRowsGroupRoot(CtSourceRowsGroup sourceRowsGroupRoot) {
        this.sourceRowsGroupRoot = sourceRowsGroupRoot;
    }

    public CtExtendedDataEntitySet getTargetExtendedDataEntities() {
        return targetExtendedDataEntities;
    }

    public void setTargetExtendedDataEntities(CtExtendedDataEntitySet targetExtendedDataEntities) {
        this.targetExtendedDataEntities = targetExtendedDataEntities;
    }
}
