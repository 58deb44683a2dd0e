/*
 * Computes, once per manager, the organizations the current user may create the target bill type
 * in. loadPermOrgResult queries the permission service only when that bill type is bound to
 * add-new permission and the rule asks for the new-right check. Otherwise it returns a result that
 * claims all-org permission with an empty list.
 */
package kd.bos.service.ctbotp.save.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class CtSavePermOrgManager {

    private static final Log log = LogFactory.getLog(CtSavePermOrgManager.class);

    private CtSaveMainOrgContext context;

    /**
     * Cached after the first load, so later calls return the same object.
     */
    private HasPermOrgResult permOrgResult = null;

    public CtSavePermOrgManager(CtSaveMainOrgContext context) {
        this.context = context;
    }

    public HasPermOrgResult loadPermOrgResult() {
        if (permOrgResult != null) return permOrgResult;

        boolean isBindNewPerm = PermissionServiceHelper.isBindingAddNewPermission(context.getTargetMainType().getName());
        // When isHasRight returns true it overrides the permission binding, and the permissive
        // result is used.
        if(isHasRight(context.getConvertContext())){
            isBindNewPerm = false;
        }

        if (isBindNewPerm) {
            long userId = Long.parseLong(RequestContext.get().getUserId());
            permOrgResult = PermissionServiceHelper.getAllPermOrgs(userId,
                    null ,
                    context.getTargetMainType().getName(),
                    "47156aff000000ac");
        }else {
            // Reports all-org permission with an empty org list; a new list is built on each call.
            permOrgResult = new HasPermOrgResult() {
                @Override
                public boolean hasAllOrgPerm() {
                    return true;
                }

                @Override
                public List<Long> getHasPermOrgs() {
                    return new ArrayList<>();
                }
            };
        }

        log.info("permOrgResult:{}", SerializationUtils.toJsonString(permOrgResult));
        return permOrgResult;
    }


    public boolean isHasRight(CtSaveContext ctSaveContext) {
        /*
         * 规则要求检查新授权策略时返回 false，否则视为已有权限。
         */
        if (ctSaveContext.getRule().getCtOptionPolicy().isChecknewright()) {
            return false;
        } else {
            return true;
        }
    }
}
