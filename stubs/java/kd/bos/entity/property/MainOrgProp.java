/*
 * Stand-in for the host platform's MainOrgProp: a reference to an organisation. Any enabled
 * organisation of the tenant can be a bill's main organisation; with the permission check, only
 * an authorised one.
 */
package kd.bos.entity.property;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MainOrgProp extends BasedataProp {

    public boolean canBeMainOrg(Long orgId, boolean checkPermission, Set<Long> authOrgIds) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, getBaseEntityId());
        return org != null && "1".equals(org.getString("enable")) && (!checkPermission || authOrgIds.contains(orgId));
    }
}
