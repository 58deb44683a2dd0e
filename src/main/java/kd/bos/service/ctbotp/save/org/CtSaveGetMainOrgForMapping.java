/*
 * Works out a target bill's main organization from a configured mapping formula and then validates
 * it. get asks the context's main-org mapping for its computed value, treating null or 0 as no
 * result. check loads that organization from the cache and accepts it only if the main-org
 * property allows it under the user's permission data from CtSavePermOrgManager. Every failure
 * becomes a normal-report result with a localized message naming the target bill type and main-org
 * field. When no mapping is configured, both methods return null so the caller can move on.
 */
package kd.bos.service.ctbotp.save.org;

import com.google.common.annotations.VisibleForTesting;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class CtSaveGetMainOrgForMapping extends CtSaveGetMainOrgProcess {

    private static final Log log = LogFactory.getLog(CtSaveGetMainOrgForMapping.class);

    public CtSaveGetMainOrgForMapping(CtSaveMainOrgContext context,
                                      CtSavePermOrgManager permOrgManager,
                                      CtSaveHandoverOrgManager handoverOrgManager) {
        super(context, permOrgManager, handoverOrgManager);
    }

    @Override
    protected Long get() {
        // Without a mapping formula there is nothing to compute.
        if (context.getMappingMainOrg() == null) return null;
        Long pushDefOrgId = context.getDefOrgId();
        return calcMainOrg(pushDefOrgId);
    }

    @Override
    protected CtSaveMainOrgResult check(Long orgId) {

        log.info("CtSaveGetMainOrgForMapping orgId:{}", orgId);

        if (context.getMappingMainOrg() == null) return null;

        // A null id here means the formula gave nothing usable, including a 0 that calcMainOrg has
        // already turned into null.
        if(orgId == null){
            String failMessage = String.format(ResManager.loadKDString("【%1$s】【%2$s】取值失败：计算出的组织目标租户不存在", "CreateTargetBillAction_31", "bos-mservice-botp"),
                    context.getTargetMainType().getDisplayName().toString(),
                    context.getMainOrgProp().getDisplayName().toString()
            );
            return CtSaveMainOrgResult.fail(failMessage, CtSaveMainOrgResult.FailType.NORMAL_REPORT);
        }

        // Loaded through the cache so the organization's name is available for messages and a
        // missing record can be reported.
        Map<Object, DynamicObject> orgObjs = BusinessDataServiceHelper.loadFromCache(new Long[]{orgId}, context.getMainOrgProp().getDynamicComplexPropertyType());
        DynamicObject calcOrgObj = orgObjs.get(orgId);
        if(calcOrgObj == null){
            String failMessage = buildErrMessageForMainOrg("calcOrgObj is null");
            return CtSaveMainOrgResult.fail(failMessage, CtSaveMainOrgResult.FailType.NORMAL_REPORT);
        }

        HasPermOrgResult permResult = permOrgManager.loadPermOrgResult();
        Set<Long> authOrgIds = new HashSet<>(permResult.getHasPermOrgs());
        // The second argument is the negation of hasAllOrgPerm. With the permissive fallback
        // result of CtSavePermOrgManager it is false and authOrgIds is empty.
        if (context.getMainOrgProp().canBeMainOrg((Long) calcOrgObj.getPkValue(), !permResult.hasAllOrgPerm(), authOrgIds)) {
            return CtSaveMainOrgResult.success((Long) calcOrgObj.getPkValue());
        }

        String failMessage = "";
        // With all-org permission, a rejection is reported as a mismatch with the organization's
        // functions. Otherwise, an id missing from the authorized set is reported as lacking
        // add-new permission, and any other rejection again as a function mismatch.
        if(permResult.hasAllOrgPerm()){
            failMessage = String.format(ResManager.loadKDString("【%1$s】【%2$s】取值失败：计算出的组织【%3$s】不符合目标单组织职能要求", "CreateTargetBillAction_24", "bos-mservice-botp"),
                    context.getTargetMainType().getDisplayName().toString(),
                    context.getMainOrgProp().getDisplayName().toString(),
                    calcOrgObj.getString("name")
            );
        }else{
            if(!authOrgIds.contains((Long) calcOrgObj.getPkValue())){
                failMessage = String.format(ResManager.loadKDString("【%1$s】【%2$s】取值失败：计算出的组织【%3$s】没有新增权限", "CreateTargetBillAction_25", "bos-mservice-botp"),
                        context.getTargetMainType().getDisplayName().toString(),
                        context.getMainOrgProp().getDisplayName().toString(),
                        calcOrgObj.getString("name")
                );
            }else{
                failMessage = String.format(ResManager.loadKDString("【%1$s】【%2$s】取值失败：计算出的组织【%3$s】不符合目标单组织职能要求", "CreateTargetBillAction_24", "bos-mservice-botp"),
                        context.getTargetMainType().getDisplayName().toString(),
                        context.getMainOrgProp().getDisplayName().toString(),
                        calcOrgObj.getString("name")
                );
            }

        }
        return CtSaveMainOrgResult.fail(failMessage, CtSaveMainOrgResult.FailType.NORMAL_REPORT);

    }

    private Long calcMainOrg(Long defOrgId) {
        if (context.getMappingMainOrg() != null) {
            Long calcOrgId = (Long) context.getMappingMainOrg().calcMapValue();
            // Long.compare(0, calcOrgId) == 0 treats an id of 0 like null; for example, a formula
            // result of 0L yields null.
            if ((calcOrgId == null) || (Long.compare(0, calcOrgId) == 0)) {
                return null;
            }
            return calcOrgId;
        }
        return null;
    }

    @VisibleForTesting
    protected String buildErrMessageForMainOrg(String fail) {
        String failMessage = fail;
        // When no mapping is configured, the given text is replaced by a prompt to configure the
        // main-org field's formula; otherwise the caller's text is returned unchanged.
        if (context.getMappingMainOrg() == null) {
            failMessage = String.format(ResManager.loadKDString("请配置【%1$s】【%2$s】字段的取值公式；", "CreateTargetBillAction_23", "bos-mservice-botp"),
                    context.getTargetMainType().getDisplayName().toString(),
                    context.getMainOrgProp().getDisplayName().toString());
        }
        return failMessage;
    }

}
