/*
 * The outcome of running one rule's actions: whether the remaining actions are to be skipped,
 * next to the push's shared result manager.
 */
package kd.bos.service.ctbotp.convert;

/**
 * 单规则结果管理
 */
public class CtSingleRuleResultManager {

    private final CtConvertResultManager convertResultManager;
    private boolean skipNextAction;

    public CtSingleRuleResultManager(CtConvertResultManager convertResultManager) {
        this.convertResultManager = convertResultManager;
    }

    public CtConvertResultManager getConvertResultManager() {
        return convertResultManager;
    }

    public boolean isSkipNextAction() {
        return skipNextAction;
    }

    public void setSkipNextAction(boolean skipNextAction) {
        this.skipNextAction = skipNextAction;
    }
}
