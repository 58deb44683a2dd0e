/*
 * Stand-in for the host platform's network mutex: locks live in this process, per account, keyed
 * by group, entity and data id, and remember the user who took them.
 */
package kd.bos.mutex;

import java.io.Closeable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class DataMutex implements Closeable {

    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(Object dataObjId, Object groupId, Object entityKey) {
        RequestContext ctx = RequestContext.get();
        return (ctx == null ? "" : ctx.getAccountId()) + "|" + groupId + "|" + entityKey + "|" + dataObjId;
    }

    /** Takes each lock; a strict lock fails when held by anyone, any other when held by another user. */
    public Map<String, Boolean> batchrequire(List<Map<String, Object>> requests) {
        String user = RequestContext.get() == null ? "" : RequestContext.get().getUserId();
        Map<String, Boolean> result = new HashMap<>();
        for (Map<String, Object> r : requests) {
            Map<String, String> info = new HashMap<>();
            info.put("userid", user);
            info.put("operationkey", String.valueOf(r.get("operationKey")));
            Map<String, String> held = LOCKS.putIfAbsent(key(r.get("dataObjId"), r.get("groupId"), r.get("entityKey")), info);
            boolean strict = Boolean.TRUE.equals(r.get("isStrict"));
            result.put(String.valueOf(r.get("dataObjId")), held == null || (!strict && user.equals(held.get("userid"))));
        }
        return result;
    }

    /** The holder of a lock, or null when it is free. */
    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        return LOCKS.get(key(dataObjId, groupId, entityKey));
    }

    public Map<String, Boolean> batchRelease(List<Map<String, Object>> requests) {
        Map<String, Boolean> result = new HashMap<>();
        for (Map<String, Object> r : requests) {
            result.put(String.valueOf(r.get("dataObjId")),
                LOCKS.remove(key(r.get("dataObjId"), r.get("groupId"), r.get("entityKey"))) != null);
        }
        return result;
    }

    @Override
    public void close() throws java.io.IOException {
    }
}
