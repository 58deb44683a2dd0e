/*
 * Creates the convert plug-ins a rule names. The rule format names none, so the push runs without
 * plug-ins.
 */
package kd.bos.service.ctbotp.convert.actions;

import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;

/**
 * 创建下推插件
 */
public class CtCreateConvertPlugAction extends AbstractCtConvertAction {

    public CtCreateConvertPlugAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }
}
