/*
 * Stand-in for the host platform's MQ: one in-process queue per name, each delivered on its own
 * worker thread to the consumer registered for it, in the tenant context of the publisher. The
 * consumers are configured in host.properties as "mq.<queue>=<consumer class>"; HostSetup calls
 * register() at start (host.properties "startup=").
 */
package kd.bos.mq;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.host.HostSetup;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MQFactory {

    private static final Log log = LogFactory.getLog(MQFactory.class);
    private static final MQFactory INSTANCE = new MQFactory();

    private final Map<String, MessageConsumer> consumers = new ConcurrentHashMap<>();
    private final Map<String, ExecutorService> workers = new ConcurrentHashMap<>();
    private final Set<String> acked = ConcurrentHashMap.newKeySet();

    public static MQFactory get() {
        return INSTANCE;
    }

    /** Registers the consumers configured in host.properties. */
    public static void register() {
        for (String key : HostSetup.propertyNames()) {
            if (key.startsWith("mq.")) {
                INSTANCE.consumers.put(key.substring(3), TypesContainer.createInstance(HostSetup.property(key, null)));
            }
        }
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return message -> {
            RequestContext ctx = RequestContext.get() == null ? null : RequestContext.get().copy();
            String id = UUID.randomUUID().toString();
            workers.computeIfAbsent(queue, q -> Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "mq-" + q);
                t.setDaemon(true);
                return t;
            })).submit(() -> deliver(queue, message, id, false, ctx));
        };
    }

    private void deliver(String queue, Object message, String id, boolean resend, RequestContext ctx) {
        MessageConsumer consumer = consumers.get(queue);
        if (consumer == null) {
            log.warn("no consumer for queue " + queue);
            return;
        }
        RequestContext.set(ctx);
        try {
            consumer.onMessage(message, id, resend, acked::add);
        } catch (RuntimeException e) {
            log.error(e);
        } finally {
            RequestContext.remove();
        }
        if (!acked.remove(id) && !resend) {
            deliver(queue, message, id, true, ctx);
        }
    }
}
