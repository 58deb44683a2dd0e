/*
 * Groups the source rows into target bills by the head group key, each bill's rows into target
 * entry rows by the entry key, and those into sub-entry rows, as far down as the link's target
 * goes.
 */
package kd.bos.service.ctbotp.convert.actions;

import java.util.List;

import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroup;
import kd.bos.service.ctbotp.convert.group.CtSourceRowsGroupKeyBuilder;

/**
 * 源单行分组
 */
public class CtGroupSourceRowsAction extends AbstractCtConvertAction {

    public CtGroupSourceRowsAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        CtLinkEntityMap map = ruleContext.getRuleCompiler().getLinkEntityMap();
        List<CtSourceRowsGroupKeyBuilder> keys = map.getSourceRowsGroupKeyBuilders();
        CtSourceRowsGroup root = new CtSourceRowsGroup(null, getSourceRows());
        root.split(keys.get(0), map.getBaseDataPropInfoMap(), map.getSrcFldPropertys());
        for (CtSourceRowsGroup bill : root.getChildGroupList()) {
            if (map.getTargetEntryKey() != null) {
                bill.split(keys.get(1), map.getBaseDataPropInfoMap(), map.getSrcFldPropertys());
            }
            for (CtSourceRowsGroup entry : bill.getChildGroupList()) {
                if (map.getTargetSubEntryKey() != null) {
                    entry.split(keys.get(2), map.getBaseDataPropInfoMap(), map.getSrcFldPropertys());
                }
            }
        }
        setSourceRowsGroupRoot(root);
    }
}
