/*
 * Stand-in for the host platform's user service: reads users of the current tenant from bos_user.
 */
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {

    /** The users with the ids, each as a map of id, number, name, username and phone. */
    public static List<Map<String, Object>> get(List<Long> userIds) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (DynamicObject user : BusinessDataServiceHelper.load(userIds.toArray(), EntityMetadataCache.getDataEntityType("bos_user"))) {
            Map<String, Object> map = new HashMap<>();
            for (String key : new String[] {"id", "number", "name", "username", "phone"}) {
                map.put(key, user.get(key));
            }
            users.add(map);
        }
        return users;
    }
}
