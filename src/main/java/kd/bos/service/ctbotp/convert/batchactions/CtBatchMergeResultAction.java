/*
 * Gathers what the target answered for each batch of a batched push: the numbers of all target
 * bills and all their links.
 */
package kd.bos.service.ctbotp.convert.batchactions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;
import kd.bos.service.ctbotp.convert.CtSingleBatchContext;
import kd.bos.service.ctbotp.convert.actions.AbstractCtConvertAction;

/**
 * 分批下推结果汇总
 */
public class CtBatchMergeResultAction extends AbstractCtConvertAction {

    public CtBatchMergeResultAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        Map<Long, String> billNos = new HashMap<>();
        List<CtBillLk> links = new ArrayList<>();
        for (CtSingleBatchContext batch : ruleContext.getBatchContexts()) {
            if (batch.gettBillNoMap() != null) {
                billNos.putAll(batch.gettBillNoMap());
            }
            if (batch.getCtBillLks() != null) {
                links.addAll(batch.getCtBillLks());
            }
        }
        resultManager.settBillNoMap(billNos);
        resultManager.setCtBillLks(links);
    }
}
