/*
 * Carries the write-back's decimal precision, fixed at construction; CtCommitAmountLogic hands it
 * to every ICtWriteBack call.
 */
package kd.bos.service.ctbotp.track;

/**
 * @Description 回写上下文：一次回写的各个逻辑单元共用的参数
 */
public class CtWriteBackContext {

    /** 回写数量的精度（小数位数） */
    private int precision;

    public CtWriteBackContext(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }
}
