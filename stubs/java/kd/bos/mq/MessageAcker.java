/*
 * Stand-in for the host platform's MQ acknowledgement: a message not acknowledged by its consumer
 * is delivered once more.
 */
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);
}
