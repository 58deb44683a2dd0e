/*
 * Loads the source rows of the link entity map: one row per row of the source link entity of the
 * selected bills, with every source field the rule reads.
 */
package kd.bos.service.ctbotp.convert.actions;

import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.compiler.CtLinkEntityMap;

/**
 * 加载源单数据
 */
public class CtLoadSourceDataAction extends AbstractCtConvertAction {

    public CtLoadSourceDataAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        CtLinkEntityMap linkEntityMap = ruleContext.getRuleCompiler().getLinkEntityMap();
        linkEntityMap.setSourceRows(linkEntityMap.loadSourceRows(context.getSourceEntityNumber(),
            linkEntityMap.getQFilters().toArray(new QFilter[0])));
        if (linkEntityMap.getSourceRows().isEmpty()) {
            setSkipNextAction(true);
        }
    }
}
