/*
 * Keeps only the source rows that meet the rule's data condition. A bill left with no rows is
 * reported and not pushed.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;
import kd.bos.service.ctbotp.convert.getvaluemode.CtGetConstValue;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;

/**
 * 执行数据过滤条件
 */
public class CtRunDataConditionAction extends AbstractCtConvertAction {

    public CtRunDataConditionAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        // When the data condition compiles to a constant, the action returns before filtering,
        // whatever that constant is, so every loaded source row and bill stays.
        ICtGetValueMode condition = ruleContext.getRuleCompiler().getDataCondCompiler().getExpressionExecuter();
        if (condition instanceof CtGetConstValue) {
            return;
        }
        CtLinkEntityMap linkEntityMap = ruleContext.getRuleCompiler().getLinkEntityMap();
        // Bill ids, read from each row's "id" column, of rows that pass; a bill counts as kept
        // when at least one of its rows passes.
        Set<Object> keptBills = new HashSet<>();
        linkEntityMap.getSourceRows().removeIf(row -> {
            // Only a result equal to Boolean.TRUE keeps a row; false, null or any non-Boolean
            // result drops it.
            boolean keep = Boolean.TRUE.equals(condition.getValue(linkEntityMap.getBaseDataPropInfoMap(), linkEntityMap.getSrcFldPropertys(), row));
            if (keep) {
                keptBills.add(row.get("id"));
            }
            // removeIf deletes rows for which this returns true, so failing rows leave the map's
            // source row list in place.
            return !keep;
        });
        // The kept-bill set is handed over as a membership test, together with the localized
        // message for the case where no data meets the condition.
        keepSelectedRows(keptBills::contains,
            ResManager.loadKDString("没有满足数据过滤条件的数据。", "CtRunDataConditionAction_0", "bos-mservice-ctbotp"));
    }
}
