/*
 * Takes the main organization straight from the context's default org id and validates it against
 * the main-org property using the user's authorized org ids. A usable id yields success and a
 * rejected one a normal-report failure. A null or 0 id yields null so the caller can try another
 * source.
 */
package kd.bos.service.ctbotp.save.org;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class CtSaveGetMainOrgForOrgId extends CtSaveGetMainOrgProcess {

    public CtSaveGetMainOrgForOrgId(CtSaveMainOrgContext context,
                                    CtSavePermOrgManager permOrgManager,
                                    CtSaveHandoverOrgManager handoverOrgManager) {
        super(context, permOrgManager, handoverOrgManager);
    }

    @Override
    protected Long get() {
        return context.getDefOrgId();
    }

    @Override
    protected CtSaveMainOrgResult check(Long orgId) {

        HasPermOrgResult permResult = permOrgManager.loadPermOrgResult();
        Set<Long> authOrgIds = new HashSet<>(permResult.getHasPermOrgs());
        // canBeMainOrg gets false as its second argument here, whereas the mapping variant passes
        // the negation of hasAllOrgPerm.
        if (orgId != null && (Long.compare(0, orgId) != 0) && context.getMainOrgProp().canBeMainOrg(orgId, false, authOrgIds))
            return CtSaveMainOrgResult.success(orgId);

        if(orgId != null && (Long.compare(0, orgId) != 0) && !context.getMainOrgProp().canBeMainOrg(orgId, false, authOrgIds)){
            Map<Object,DynamicObject> orgObjs = BusinessDataServiceHelper.loadFromCache(new Long[]{orgId}, context.getMainOrgProp().getDynamicComplexPropertyType());
            DynamicObject calcOrgObj = orgObjs.get(orgId);
            // Used only when the rejected organization cannot be loaded; otherwise the message
            // names it.
            String failMessage = "GetMainOrgForOrgId calcOrgObj is null";
            if(calcOrgObj != null){
                failMessage = String.format(ResManager.loadKDString("【%1$s】【%2$s】取值失败：计算出的组织【%3$s】没有新增权限", "CreateTargetBillAction_25", "bos-mservice-botp"),
                        context.getTargetMainType().getDisplayName().toString(),
                        context.getMainOrgProp().getDisplayName().toString(),
                        calcOrgObj.getString("name")
                );
            }
            return CtSaveMainOrgResult.fail(failMessage, CtSaveMainOrgResult.FailType.NORMAL_REPORT);
        }
        // Reached only for a null or 0 id.
        return null;
    }

}
