/*
 * Stand-in for the host platform's thread pool: runs submitted work on JDK executor threads.
 */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
