/*
 * Pushes the selected bills in batches: loads their source rows, cuts them into batches of whole
 * bills of at most KEY_CTBOTP_BATCH_ROWS rows (default 1000; a larger bill makes a batch of its
 * own), and for each batch builds the target bills, writes their source sync logs and saves them
 * (with only that batch's logs) in the target tenant in one request, keeping what the target
 * answered for the batch; the push then holds the logs of all batches.
 */
package kd.bos.service.ctbotp.convert.batchactions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.CtSingleBatchContext;
import kd.bos.service.ctbotp.convert.actions.AbstractCtConvertAction;
import kd.bos.service.ctbotp.convert.actions.CtConvertSaveAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateDependEntityRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateLinkEntityRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateSyncLogAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateTargetBillAction;
import kd.bos.service.ctbotp.convert.actions.CtCreateTargetBillIdAction;
import kd.bos.service.ctbotp.convert.actions.CtFillLinkInfoAction;
import kd.bos.service.ctbotp.convert.actions.CtGroupSourceRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtLoadDependEntityRowsAction;
import kd.bos.service.ctbotp.convert.actions.CtMappingDependFieldAction;
import kd.bos.service.ctbotp.convert.actions.CtMappingFieldAction;
import kd.bos.service.ctbotp.convert.actions.CtMergePushResultAction;
import kd.bos.service.ctbotp.convert.actions.CtSortSourceRowsAction;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;
import kd.bos.util.CtCustomParamsUtil;

/**
 * 分批下推
 */
public class CtBatchPushAction extends AbstractCtConvertAction {

    public CtBatchPushAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        CtLinkEntityMap map = ruleContext.getRuleCompiler().getLinkEntityMap();
        // Loads the source rows for the rule's filters once and replaces the map's rows; every
        // batch is cut from this single result.
        map.setSourceRows(map.loadSourceRows(context.getSourceEntityNumber(), map.getQFilters().toArray(new QFilter[0])));
        String rowsParam = CtCustomParamsUtil.getCustomParamsParamByKey("KEY_CTBOTP_BATCH_ROWS");
        // A blank parameter gives 1000, and a non-numeric one makes parseInt throw. With zero or a
        // negative value, the check below is true for any non-empty batch, so each bill goes
        // alone.
        int batchRows = StringUtils.isBlank(rowsParam) ? 1000 : Integer.parseInt(rowsParam);
        // The LinkedHashMap keeps bills in the order of their first row and gathers a bill's rows
        // even when they are not adjacent in the result.
        Map<Object, List<DynamicObject>> bills = new LinkedHashMap<>();
        for (DynamicObject row : map.getSourceRows()) {
            bills.computeIfAbsent(row.get("id"), k -> new ArrayList<>()).add(row);
        }
        List<DynamicObject> batch = new ArrayList<>();
        List<SyncLog> logs = new ArrayList<>();
        for (List<DynamicObject> billRows : bills.values()) {
            // A bill is never split; the batch is pushed before a bill that would overflow it is
            // added, unless the batch is empty. With 1000, bills of 600, 300 and 200 rows give
            // batches of 900 and 200, and a 1500-row bill forms one batch of 1500.
            if (!batch.isEmpty() && batch.size() + billRows.size() > batchRows) {
                push(batch, logs);
                batch = new ArrayList<>();
            }
            batch.addAll(billRows);
        }
        if (!batch.isEmpty()) {
            push(batch, logs);
        }
        // The collected list holds every batch's logs, because push() empties the manager's log
        // list at the start of each batch.
        resultManager.setsSyncLogs(logs);
    }

    /**
     * 下推一批，其源单同步日志加到logs中
     */
    private void push(List<DynamicObject> rows, List<SyncLog> logs) {
        // The batch context carries only this batch's rows; each step receives it through init.
        CtSingleBatchContext batch = new CtSingleBatchContext(rows);
        // Target data and logs are cleared so that this batch's save sends only its own bills and
        // logs, and logs added at the end are not counted twice.
        resultManager.getTargetCtDataObjects().clear();
        resultManager.setsSyncLogs(null);
        // The steps run in this order: bill ids and sync logs are created before the target bills,
        // rows before field mapping, and the save comes last.
        List<AbstractCtConvertAction> actions = Arrays.asList(new CtSortSourceRowsAction(context, resultManager),
            new CtGroupSourceRowsAction(context, resultManager), new CtLoadDependEntityRowsAction(context, resultManager),
            new CtCreateTargetBillIdAction(context, resultManager), new CtCreateSyncLogAction(context, resultManager),
            new CtCreateTargetBillAction(context, resultManager),
            new CtCreateLinkEntityRowsAction(context, resultManager), new CtCreateDependEntityRowsAction(context, resultManager),
            new CtMappingDependFieldAction(context, resultManager), new CtMappingFieldAction(context, resultManager),
            new CtFillLinkInfoAction(context, resultManager), new CtMergePushResultAction(context, resultManager),
            new CtConvertSaveAction(context, resultManager));
        for (AbstractCtConvertAction action : actions) {
            action.init(ruleContext, ruleResultManager, batch);
            action.action();
            // A step that asks to skip stops only the remaining steps of this batch.
            if (ruleResultManager.isSkipNextAction()) {
                break;
            }
        }
        // The reset lets the next batch run all of its steps.
        ruleResultManager.setSkipNextAction(false);
        if (resultManager.getsSyncLogs() != null) {
            logs.addAll(resultManager.getsSyncLogs());
        }
        // The bill numbers and links the target returned are kept on this batch's context, and
        // CtBatchMergeResultAction later gathers them from getBatchContexts.
        batch.settBillNoMap(resultManager.gettBillNoMap());
        batch.setCtBillLks(resultManager.getCtBillLks());
        ruleContext.getBatchContexts().add(batch);
    }
}
