/*
 * Finds the main organisation of each new target bill and puts it into the data model, whose new
 * bills take it: first from the incoming main-organisation field, else from the default
 * organisation. The first way that answers decides; a rejection is the bill's error.
 */
package kd.bos.service.ctbotp.save.org;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.service.ctbotp.business.datamodel.CtDrawDataModel;
import kd.bos.service.ctbotp.convert.report.ICtBuildDetailReport;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;
import kd.bos.service.ctbotp.save.mapping.ICtSaveMappingField;

/**
 * 主组织设置
 */
public class CtSaveSetMainOrgManager {

    private final CtSaveContext context;
    private final MainOrgProp mainOrgProp;
    private final CtDrawDataModel model;
    private final Long defOrgId;
    /**
     * Optional: the mapping step reads whatever is set here when setMainOrgForModel runs.
     */
    private ICtSaveMappingField mainOrgMapping;

    public CtSaveSetMainOrgManager(CtSaveContext context, CtSaveResultManager resultManager, MainOrgProp mainOrgProp,
            CtDrawDataModel model, Long defOrgId, ICtBuildDetailReport buildReport) {
        this.context = context;
        this.mainOrgProp = mainOrgProp;
        this.model = model;
        this.defOrgId = defOrgId;
    }

    public void setMainOrgMapping(ICtSaveMappingField mainOrgMapping) {
        this.mainOrgMapping = mainOrgMapping;
    }

    /**
     * 计算主组织并放入模型，失败时在errMessage中给出原因
     */
    public boolean setMainOrgForModel(StringBuilder errMessage) {
        // A new context and new managers are built on every call, and both steps share them.
        CtSaveMainOrgContext orgContext = new CtSaveMainOrgContext(context, mainOrgProp, mainOrgMapping, defOrgId);
        CtSavePermOrgManager permOrgManager = new CtSavePermOrgManager(orgContext);
        CtSaveHandoverOrgManager handoverOrgManager = new CtSaveHandoverOrgManager();
        // Order matters: the incoming main-organisation field is tried before the default
        // organisation id.
        List<CtSaveGetMainOrgProcess> processes = Arrays.asList(
            new CtSaveGetMainOrgForMapping(orgContext, permOrgManager, handoverOrgManager),
            new CtSaveGetMainOrgForOrgId(orgContext, permOrgManager, handoverOrgManager));
        for (CtSaveGetMainOrgProcess process : processes) {
            // get may give null, and check receives it as is. A null result means this step has no
            // answer, so the next step is tried.
            CtSaveMainOrgResult result = process.check(process.get());
            if (result == null) {
                continue;
            }
            if (result.isSuccess()) {
                // The organisation id goes into the model under the main-organisation property's
                // name, where new bills read it.
                model.putContextVariable(mainOrgProp.getName(), result.getOrgId());
                return true;
            }
            // A rejection ends the search at once, so a later step is never tried after an earlier
            // one fails.
            errMessage.append(result.getFailMessage());
            return false;
        }
        // Reached only when every step gave null; the message names the target form and the
        // property by their display names.
        errMessage.append(String.format(ResManager.loadKDString("【%1$s】【%2$s】取值失败：没有可用的组织。",
            "CtSaveSetMainOrgManager_0", "bos-mservice-ctbotp"),
            context.getTargetMainType().getDisplayName().toString(), mainOrgProp.getDisplayName().toString()));
        return false;
    }
}
