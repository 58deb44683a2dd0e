/*
 * Handles messages whose body is a CtSaveArgs by running the collaborative save through
 * CtSaveServiceHelper and then acknowledging the message.
 */
package kd.bos.service.ctbotp.mq;

import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.service.report.ReportConsumer;
import kd.bos.servicehelper.CtSaveServiceHelper;

/**
 * 数据协同保存消息消费者
 *
 */
public class CtSaveBillConsumer implements MessageConsumer{

    /**
     * logger
     */
    private Log logger = LogFactory.getLog(ReportConsumer.class);

    @Override
    public void onMessage(Object body, String messageId, boolean resend, MessageAcker messageAcker) {
        try {
            logger.info("接收到消息：message:" + body + " resend:" + resend);
            // An empty body is acknowledged and dropped without any save.
            if(body == null) {
                logger.warn("报告消息体为空，退出消费。body："+body);
                messageAcker.ack(messageId);
                return;
            }
            logger.info("开始消费执行数据协同保存服务.......");
			CtSaveArgs ctSaveArgs = (CtSaveArgs) body;
            CtSaveServiceHelper.ctSave(ctSaveArgs);
            // The ack happens only after ctSave returns; if the cast or the save throws, the error
            // is only logged and ack is never called.
            messageAcker.ack(messageId);
        }catch (Exception e){
            logger.error(e);
        }
    }
}
