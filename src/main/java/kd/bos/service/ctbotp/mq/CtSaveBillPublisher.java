/*
 * Sends CtSaveArgs objects to the kd.bos.ctbotp.ctsave queue of the bos region through one static
 * publisher that is created when the class loads.
 */
package kd.bos.service.ctbotp.mq;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.runtime.CtSaveArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.service.report.ReportMessagePublisher;

/**
 * 数据协同保存消息推送服务
 *
 */
public class CtSaveBillPublisher {

    /**
     * logger
     */
    private static final Log log = LogFactory.getLog(ReportMessagePublisher.class);

    /**
     * mq消息推送对象
     */
    private static MessagePublisher ctSaveMessagePublisher = MQFactory.get().createSimplePublisher("bos", "kd.bos.ctbotp.ctsave");

    /**
     * 推送消息
     *
     * @param message 数据协同保存参数
     */
    public static void publishMessage(CtSaveArgs message) {
		// A null message is rejected with a NullPointerException that carries the localized text.
		Objects.requireNonNull(message, ResManager.loadKDString("message不能为空。", "CtSaveBillPublisher_1",
				"bos-mservice-ctbotp"));
		// The JSON form is used only for the log line, and the object itself is what gets
		// published.
		String msgStr = SerializationUtils.toJsonString(message);
		log.info("发送 ctSaveMessage 到 MQ 消息内容如下：" + msgStr);
		CtSaveBillPublisher.ctSaveMessagePublisher.publish(message);


    }
}
