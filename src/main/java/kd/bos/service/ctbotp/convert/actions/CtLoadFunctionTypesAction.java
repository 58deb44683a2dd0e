/*
 * Loads the function types that rule formulas may call. Formulas here are plain expressions over
 * field keys, parsed where they are compiled, with no function library to load.
 */
package kd.bos.service.ctbotp.convert.actions;

import kd.bos.service.ctbotp.convert.CtConvertContext;
import kd.bos.service.ctbotp.convert.CtConvertResultManager;

/**
 * 加载函数类型
 */
public class CtLoadFunctionTypesAction extends AbstractCtConvertAction {

    public CtLoadFunctionTypesAction(CtConvertContext context, CtConvertResultManager resultManager) {
        super(context, resultManager);
    }
}
