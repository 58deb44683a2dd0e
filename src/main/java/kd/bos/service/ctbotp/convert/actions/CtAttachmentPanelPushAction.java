/*
 * Pushes the files of a source bill's attachment panels to the target bill. The rule format maps
 * no attachment panels and the save request carries none, so nothing is pushed.
 */
package kd.bos.service.ctbotp.convert.actions;

import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;

/**
 * 附件面板推送
 */
public class CtAttachmentPanelPushAction extends AbstractCtConvertAction {

    public CtAttachmentPanelPushAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }
}
