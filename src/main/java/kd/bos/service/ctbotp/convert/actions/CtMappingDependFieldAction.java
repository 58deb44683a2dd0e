/*
 * Fills the fields that dependent entity maps carry onto the target rows built from their source
 * rows (each row keeps them under the map's joined source entities).
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.batchrequest.CtBatchRequestManager;
import kd.bos.service.ctbotp.convert.compiler.CtDependEntityMap;
import kd.bos.service.ctbotp.convert.mapping.ICtMappingField;

/**
 * 依赖实体字段映射取值
 */
public class CtMappingDependFieldAction extends AbstractCtConvertAction {

    public CtMappingDependFieldAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doAction() {
        // Each dependent map gets its own batch request manager, flushed by batchDo once its rows
        // are filled, so that map's lookups run together before the next map starts.
        for (CtDependEntityMap map : ruleContext.getRuleCompiler().getDependEntityMaps().values()) {
            CtBatchRequestManager batchRequestManager = new CtBatchRequestManager(ruleContext, ruleResultManager, map);
            // The target entity is a "|"-separated path. A single element means the bill head, so
            // the target bill key is used; otherwise the last element names the entity whose rows
            // are filled. For example, "a|b" fills rows of "b".
            String[] path = map.getTargetEntity().split("\\|");
            String entityKey = path.length == 1 ? context.getTargetEntityNumber() : path[path.length - 1];
            for (CtExtendedDataEntity row : getTargetExtendedDataEntities().FindByEntityKey(entityKey)) {
                // Source rows are read under the map's joined source entity keys; null means this
                // target row has no rows from this map, and it is skipped.
                List<DynamicObject> sourceRows = (List<DynamicObject>) row.getValue(map.getJoinSourceEntityKeys());
                if (sourceRows == null) {
                    continue;
                }
                // Every field list of the map is applied to each row, whatever key the list is
                // stored under.
                for (List<ICtMappingField> fields : map.getTargetFields().values()) {
                    for (ICtMappingField field : fields) {
                        field.calcAndMappingValue(map.getBaseDataPropInfoMap(), map.getSrcFldPropertys(), sourceRows, row.getCtDataEntity(),
                            batchRequestManager);
                    }
                }
            }
            batchRequestManager.batchDo();
        }
    }
}
