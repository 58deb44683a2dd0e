/*
 * Loads the source rows of each dependent entity map, parents first: the rows of the selected
 * bills (of the batch, in a batched push) that belong to the rows its anchor map loaded.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.compiler.CtDependEntityMap;

/**
 * 加载依赖实体源单行
 */
public class CtLoadDependEntityRowsAction extends AbstractCtConvertAction {

    public CtLoadDependEntityRowsAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        // Bill ids are taken from the link map's loaded rows under "id"; the linked set drops
        // repeats from rows of the same bill and keeps first-seen order.
        Set<Object> billIds = new LinkedHashSet<>();
        for (DynamicObject row : getSourceRows()) {
            billIds.add(row.get("id"));
        }
        for (CtDependEntityMap entityMap : ruleContext.getRuleCompiler().getDependEntityMaps().values()) {
            List<QFilter> filters = new ArrayList<>();
            // Every dependent query is limited to these bills, so bills that produced no link rows
            // are never loaded.
            filters.add(new QFilter("id", "in", billIds));
            // In a batched push, the filters are compiled against the batch context and the rows
            // are kept there per map. Otherwise the map compiles and holds its own filters and
            // rows.
            if (batchContext != null) {
                filters.addAll(java.util.Arrays.asList(entityMap.compileBatchQFilter(batchContext)));
            } else {
                entityMap.compileQFilter();
                filters.addAll(entityMap.getQFilters());
            }
            // Rows are loaded from the source entity using the combined filters.
            List<DynamicObject> rows = entityMap.loadSourceRows(context.getSourceEntityNumber(), filters.toArray(new QFilter[0]));
            if (batchContext != null) {
                batchContext.setDependEntitySourceRows(entityMap, rows);
            } else {
                entityMap.setSourceRows(rows);
            }
        }
    }
}
