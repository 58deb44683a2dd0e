/*
 * One step of a push. The engine lists the steps built over the push's context and result manager;
 * the driver hands each the rule it runs for (init) and calls action, which records the step
 * (setProcess) and runs it (doAction). Within a batch of a batched push the step works on the
 * batch's rows and target rows instead of the rule's. A step stops the rest of the rule's steps
 * with setSkipNextAction.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtExtendedDataEntitySet;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.CtSingleBatchContext;
import kd.bos.service.ctbotp.convert.CtSingleRuleContext;
import kd.bos.service.ctbotp.convert.CtSingleRuleResultManager;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroup;

/**
 * 下推动作
 */
public abstract class AbstractCtConvertAction {

    /**
     * Context of the whole push, set at construction and shared by every step.
     */
    protected CtConvertContext context;
    protected CtConvertResultManager resultManager;
    /**
     * Set by init; the methods that use the rule context fail until init has run.
     */
    protected CtSingleRuleContext ruleContext;
    protected CtSingleRuleResultManager ruleResultManager;
    /**
     * Null when the push is not batched; every accessor below then falls back to the rule context.
     */
    protected CtSingleBatchContext batchContext;

    public AbstractCtConvertAction(CtConvertContext context, CtConvertResultManager resultManager) {
        this.context = context;
        this.resultManager = resultManager;
    }

    /**
     * 设置所执行的规则及其结果、批次（非分批时为null）
     */
    public void init(CtSingleRuleContext ruleContext, CtSingleRuleResultManager ruleResultManager, CtSingleBatchContext batchContext) {
        // Init overwrites all three values on each call, so one step object can run for several
        // rules and batches one after another.
        this.ruleContext = ruleContext;
        this.ruleResultManager = ruleResultManager;
        this.batchContext = batchContext;
    }

    /**
     * 执行本动作
     */
    public void action() {
        // The progress is recorded before the step runs, so it shows the step even if doAction
        // throws.
        setProcess();
        doAction();
    }

    /**
     * 记录下推进度
     */
    public void setProcess() {
    }

    protected void doAction() {
    }

    protected void setSkipNextAction(boolean skipNextAction) {
        // Needs init first, since the rule result manager is null before it.
        ruleResultManager.setSkipNextAction(skipNextAction);
    }

    /**
     * 只保留检查通过的所选源单，其余报告失败；没有剩余时跳过本规则其后的动作
     */
    protected void keepSelectedRows(Predicate<Long> passes, String failMessage) {
        // The list is copied before clearing because the loop adds back into the same list it
        // would otherwise be iterating.
        List<ListSelectedRow> rows = new ArrayList<>(ruleContext.getSelectedRows());
        ruleContext.getSelectedRows().clear();
        for (ListSelectedRow row : rows) {
            // Selected rows must carry Long primary keys, or this cast fails.
            Long billId = (Long) row.getPrimaryKeyValue();
            // The rows that pass keep their original order. For example, with bills 1, 2 and 3
            // where only 2 fails, the list becomes [1, 3] and bill 2 is reported with failMessage.
            if (passes.test(billId)) {
                ruleContext.getSelectedRows().add(row);
            } else {
                resultManager.getReporter().addFailId(billId, failMessage);
            }
        }
        if (ruleContext.getSelectedRows().isEmpty()) {
            // With no bill left, the rest of this rule's steps are skipped.
            setSkipNextAction(true);
        }
    }

    /**
     * 所选源单的id
     */
    protected List<Long> getSelectedBillIds() {
        // Ids come in the order of the selected rows, duplicates included.
        List<Long> billIds = new ArrayList<>();
        for (ListSelectedRow row : ruleContext.getSelectedRows()) {
            billIds.add((Long) row.getPrimaryKeyValue());
        }
        return billIds;
    }

    /**
     * 源单行所属源单的id，按出现顺序
     */
    protected Set<Long> getSourceBillIds(List<DynamicObject> rows) {
        // Several rows of one bill (for example entry rows) give one id in first-seen order: rows
        // with ids 5, 5 and 7 give [5, 7]. Each row's "id" must be a Long.
        Set<Long> billIds = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            billIds.add((Long) row.get("id"));
        }
        return billIds;
    }

    public CtConvertContext getContext() {
        return context;
    }

    public CtConvertResultManager getResultManager() {
        return resultManager;
    }

    public CtSingleRuleContext getRuleContext() {
        return ruleContext;
    }

    /**
     * 关联实体的源单行
     */
    protected List<DynamicObject> getSourceRows() {
        // Within a batch this is the batch's own rows; otherwise it is whatever the link entity
        // map holds.
        return batchContext != null ? batchContext.getSourceRows() : ruleContext.getRuleCompiler().getLinkEntityMap().getSourceRows();
    }

    protected CtSourceRowsGroup getSourceRowsGroupRoot() {
        // The getters and setters below always use the same target, so a step reads what an
        // earlier step wrote within the same batch or rule.
        return batchContext != null ? batchContext.getSourceRowsGroupRoot() : ruleContext.getSourceRowsGroupRoot();
    }

    protected void setSourceRowsGroupRoot(CtSourceRowsGroup root) {
        if (batchContext != null) {
            batchContext.setSourceRowsGroupRoot(root);
        } else {
            ruleContext.setSourceRowsGroupRoot(root);
        }
    }

    protected CtExtendedDataEntitySet getTargetExtendedDataEntities() {
        // A batch starts with its own empty set, so target rows of one batch never mix with
        // another's.
        return batchContext != null ? batchContext.getTargetExtendedDataEntities() : ruleContext.getTargetExtendedDataEntities();
    }

    protected void setTargetExtendedDataEntities(CtExtendedDataEntitySet targetExtSet) {
        if (batchContext != null) {
            batchContext.setTargetExtendedDataEntities(targetExtSet);
        } else {
            ruleContext.setTargetExtendedDataEntities(targetExtSet);
        }
    }
}
