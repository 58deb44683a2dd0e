/*
 * Stand-in for the host platform's MQ consumer contract: called on a worker thread with each
 * message of the queue it is registered for.
 */
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object body, String messageId, boolean resend, MessageAcker acker);
}
