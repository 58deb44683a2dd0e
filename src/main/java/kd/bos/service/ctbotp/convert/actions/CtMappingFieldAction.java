/*
 * Fills the fields of the target bills and of their link entry and sub-entry rows from each row's
 * source rows, by the link entity map's field maps; the values needing lookups are worked out
 * together at the end.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtExtendedDataEntity;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.batchrequest.CtBatchRequestManager;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;
import kd.bos.service.ctbotp.convert.mapping.ICtMappingField;

/**
 * 字段映射取值
 */
public class CtMappingFieldAction extends AbstractCtConvertAction {

    public CtMappingFieldAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doAction() {
        CtLinkEntityMap map = ruleContext.getRuleCompiler().getLinkEntityMap();
        CtBatchRequestManager batchRequestManager = new CtBatchRequestManager(ruleContext, ruleResultManager, map);
        for (String entityKey : new String[] {context.getTargetEntityNumber(), map.getTargetEntryKey(), map.getTargetSubEntryKey()}) {
            List<ICtMappingField> fields = map.getTargetFields().get(entityKey);
            if (fields == null) {
                continue;
            }
            for (CtExtendedDataEntity row : getTargetExtendedDataEntities().FindByEntityKey(entityKey)) {
                List<DynamicObject> sourceRows = (List<DynamicObject>) row.getValue("ConvertSource");
                for (ICtMappingField field : fields) {
                    field.calcAndMappingValue(map.getBaseDataPropInfoMap(), map.getSrcFldPropertys(), sourceRows, row.getCtDataEntity(),
                        batchRequestManager);
                }
            }
        }
        batchRequestManager.batchDo();
    }
}
