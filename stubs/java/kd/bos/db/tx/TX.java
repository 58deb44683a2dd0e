/*
 * Stand-in for the host platform's transaction manager: a stack of transactions per thread.
 */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {

    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle requiresNew() {
        TXHandle h = new TXHandle();
        STACK.get().push(h);
        return h;
    }

    public static TXHandle required() {
        TXHandle current = current();
        return current == null ? requiresNew() : new TXHandle() {
            @Override
            public void markRollback() {
                current.markRollback();
            }

            @Override
            public java.sql.Connection connection(String url) throws java.sql.SQLException {
                return current.connection(url);
            }

            @Override
            public void close() {
            }
        };
    }

    /** The innermost open transaction of this thread, or null. */
    public static TXHandle current() {
        return STACK.get().peek();
    }

    static void pop(TXHandle h) {
        STACK.get().remove(h);
    }
}
