/*
 * Orders the source rows by bill and row number, so target rows follow the source rows' order.
 */
package kd.bos.service.ctbotp.convert.actions;

import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.sort.CtSourceRowComparator;

/**
 * 源单行排序
 */
public class CtSortSourceRowsAction extends AbstractCtConvertAction {

    public CtSortSourceRowsAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        getSourceRows().sort(new CtSourceRowComparator(ruleContext, ruleContext.getRuleCompiler().getLinkEntityMap()));
    }
}
