/*
 * One step of the target-side save chain. All steps of a request share its context and result
 * manager; once a step has asked to skip the rest, the later steps do nothing.
 */
package kd.bos.service.ctbotp.save.actions;

import kd.bos.service.ctbotp.save.CtSaveContext;
import kd.bos.service.ctbotp.save.CtSaveResultManager;

/**
 * 保存动作基类
 */
public abstract class AbstractCtSaveAction {

    protected CtSaveContext context;
    protected CtSaveResultManager resultManager;

    public AbstractCtSaveAction(CtSaveContext context, CtSaveResultManager resultManager) {
        this.context = context;
        this.resultManager = resultManager;
    }

    /**
     * 执行动作，前面的动作要求跳过时不执行
     */
    public void action() {
        if (context.isSkipNextAction()) {
            return;
        }
        doAction();
    }

    protected void doAction() {
    }

    public CtSaveContext getContext() {
        return context;
    }

    public CtSaveResultManager getResultManager() {
        return resultManager;
    }
}
