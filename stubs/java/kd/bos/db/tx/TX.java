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

    /** The innermost open transaction of this thread, or null. */
    public static TXHandle current() {
        return STACK.get().peek();
    }

    static void pop(TXHandle h) {
        STACK.get().remove(h);
    }
}
