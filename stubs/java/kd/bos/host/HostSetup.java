/*
 * Stand-in for the host platform's start-up: reads host.properties, opens each tenant's store,
 * loads its seed data (seed/common.json into every tenant, then seed/<tenant>.json) and
 * registers the module's controllers, operation facades and start-up classes named in
 * host.properties.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class HostSetup {

    private static final Properties PROPS = new Properties();
    private static final List<String[]> TENANTS = new ArrayList<>();
    private static volatile boolean started;
    private static int port;

    static {
        try (InputStream in = HostSetup.class.getClassLoader().getResourceAsStream("host.properties")) {
            PROPS.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String t : PROPS.getProperty("tenants").split(",")) {
            TENANTS.add(t.trim().split(":"));
        }
    }

    public static String property(String key, String defaultValue) {
        return System.getProperty("host." + key, PROPS.getProperty(key, defaultValue));
    }

    /** The names of the settings in host.properties. */
    public static java.util.Set<String> propertyNames() {
        return PROPS.stringPropertyNames();
    }

    /** The tenants of this machine: {tenant code, account id}. */
    public static List<String[]> tenants() {
        return TENANTS;
    }

    /** Seeds every tenant and registers the module's parts; the gateway listens on the port. */
    public static synchronized void start(int gatewayPort) {
        if (started) {
            return;
        }
        port = gatewayPort;
        for (String[] t : TENANTS) {
            runAs(t[0], t[1], () -> {
                seed("seed/common.json");
                seed("seed/" + t[0] + ".json");
                return null;
            });
        }
        for (String cls : property("controllers", "").split(",")) {
            if (!cls.trim().isEmpty()) {
                try {
                    ApiRouter.register(Class.forName(cls.trim()));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(cls, e);
                }
            }
        }
        for (String cls : property("facades", "").split(",")) {
            if (!cls.trim().isEmpty()) {
                kd.bos.service.operation.EntityOperateService.registerFacade(cls.trim());
            }
        }
        for (String cls : property("startup", "").split(",")) {
            if (!cls.trim().isEmpty()) {
                try {
                    Class.forName(cls.trim()).getMethod("register").invoke(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(cls, e);
                }
            }
        }
        started = true;
    }

    /** Runs the work as the tenant and account, with the RequestContext the gateway sets. */
    public static <T> T runAs(String tenant, String account, Supplier<T> work) {
        RequestContext old = RequestContext.get();
        RequestContext ctx = new RequestContext();
        ctx.setTenantId(tenant);
        ctx.setTenantCode(tenant);
        ctx.setAccountId(account);
        RequestContext.set(ctx);
        try {
            return work.get();
        } finally {
            RequestContext.set(old);
        }
    }

    private static void seed(String resource) {
        String text;
        try (InputStream in = HostSetup.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return;
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
        text = text.replace("${gatewayUrl}", "http://" + property("host", "127.0.0.1") + ":" + port)
            .replace("${gatewayHost}", property("host", "127.0.0.1")).replace("${gatewayPort}", String.valueOf(port));
        JSONObject data = JSON.parseObject(text);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType(e.getKey());
            JSONArray rows = (JSONArray) e.getValue();
            DynamicObject[] objs = new DynamicObject[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                objs[i] = fill(new DynamicObject(type), rows.getJSONObject(i));
            }
            BusinessDataWriter.save(objs);
        }
    }

    private static DynamicObject fill(DynamicObject obj, JSONObject row) {
        for (String key : row.keySet()) {
            IDataEntityProperty p = obj.getDynamicObjectType().getProperties().get(key);
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                JSONArray list = row.getJSONArray(key);
                for (int i = 0; i < list.size(); i++) {
                    fill(rows.addNew(), list.getJSONObject(i));
                }
            } else if (p != null && p.getPropertyType() == java.util.Date.class) {
                obj.set(key, row.getDate(key));
            } else if (p != null && p.getPropertyType() == java.math.BigDecimal.class) {
                obj.set(key, row.getBigDecimal(key));
            } else {
                obj.set(key, row.get(key) instanceof Integer && p != null && p.getPropertyType() == Long.class
                    ? row.getLong(key) : row.get(key));
            }
        }
        return obj;
    }
}
