/*
 * Stand-in for the host platform's thread pool: runs submitted work on JDK executor threads, in
 * the request context of the thread that submitted it, as the host does.
 */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;

public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        RequestContext ctx = RequestContext.get() == null ? null : RequestContext.get().copy();
        executor.execute(() -> {
            RequestContext.set(ctx);
            try {
                task.run();
            } finally {
                RequestContext.remove();
            }
        });
    }
}
