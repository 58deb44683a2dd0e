/*
 * The module's own save plug-in: once the target bills are saved, it records the links from their
 * source bills in the target tenant, for the bills whose save went through.
 */
package kd.bos.service.ctbotp.save;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.util.CollectionUtils;

/**
 * 记录单据关联关系的保存插件
 */
public class CtSaveLinkPlugIn implements ICtSavePlugIn {

    @Override
    public void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
        List<CtBillLk> saved = new ArrayList<>();
        for (CtBillLk lk : e.getCtBillLks()) {
            if (e.getSaveSuccessIds().contains(lk.getTBillId())) {
                saved.add(lk);
            }
        }
        if (CollectionUtils.isNotEmpty(saved)) {
            CtBillLinkService.addCtBillLks(saved);
        }
    }
}
