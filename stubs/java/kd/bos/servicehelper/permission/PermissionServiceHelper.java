/*
 * Stand-in for the host platform's permission service. It keeps no role data: every bill form
 * binds the add-new permission, and the users of this host hold every enabled organisation of
 * their tenant.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PermissionServiceHelper {

    public static boolean isBindingAddNewPermission(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber) instanceof BillEntityType;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id", new QFilter[] {new QFilter("enable", "=", "1")})) {
            orgIds.add((Long) org.getPkValue());
        }
        return new HasPermOrgResult() {
            @Override
            public boolean hasAllOrgPerm() {
                return true;
            }

            @Override
            public List<Long> getHasPermOrgs() {
                return orgIds;
            }
        };
    }
}
