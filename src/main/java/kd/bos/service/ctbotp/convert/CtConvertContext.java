/*
 * Holds the shared state of one push run: client push arguments, the rule list, source and target
 * entity types and numbers, service input arguments, link records, a task id, the repeat-push
 * check flag and the save options. It is a plain mutable holder with no validation. Each convert
 * action receives the same instance, so values set by one action are what later actions read.
 */
package kd.bos.service.ctbotp.convert;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.runtime.AbstractCtConvertServiceArgs;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;

/**
 * 上下游转化上下文
 */

public class CtConvertContext {

    /**
     * Boxed Long, so it stays null until setTaskId is called; callers that unbox it must check
     * first.
     */
    private Long taskId;
    /**
     * 客户端传入的下推参数
     */
    private CtPushArgs ctPushArgs;

    /**
     * Package-private, unlike the other fields, so classes in this package can read or replace the
     * list without going through the accessor.
     */
    List<CtConvertRuleElement> convertRuleElements;

    /**
     * 源单元数据类型
     */
    private BillEntityType sourceMainType;

    /**
     * 目标单元数据类型
     */
    private BillEntityType targetMainType;

    /**
     * 下推入参
     */
    private AbstractCtConvertServiceArgs inputArgs;

    /**
     * 源单实体编码
     */
    private String sourceEntityNumber;

    /**
     * 目标实体编码
     */
    private String targetEntityNumber;

    /**
     * Defaults to false until setCheckPushAgain is called.
     */
    private boolean isCheckPushAgain;

    private List<CtBillLk> ctBillLks;
    /**
     * 客户端传入的下推参数
     */
    public CtPushArgs getCtPushArgs() {
        return ctPushArgs;
    }
    public void setCtPushArgs(CtPushArgs ctPushArgs) {
        this.ctPushArgs = ctPushArgs;
    }
    /**
     * 保存参数
     */
    private OperateOption option = OperateOption.create();
    public BillEntityType getSourceMainType() {
        return sourceMainType;
    }

    public void setSourceMainType(BillEntityType sourceMainType) {
        this.sourceMainType = sourceMainType;
    }

    public BillEntityType getTargetMainType() {
        return targetMainType;
    }

    public void setTargetMainType(BillEntityType targetMainType) {
        this.targetMainType = targetMainType;
    }

    public List<CtConvertRuleElement> getConvertRuleElements() {
        return convertRuleElements;
    }

    public void setConvertRuleElements(List<CtConvertRuleElement> convertRuleElements) {
        this.convertRuleElements = convertRuleElements;
    }
    public AbstractCtConvertServiceArgs getInputArgs() {
        return inputArgs;
    }

    public void setInputArgs(AbstractCtConvertServiceArgs inputArgs) {
        this.inputArgs = inputArgs;
    }

    /**
     * No setter exists, so every call returns the one OperateOption created with this context, and
     * callers add save options by changing it in place.
     */
    public OperateOption getOption() {
        return option;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNUmber) {
        this.targetEntityNumber = targetEntityNUmber;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * context.
     */
    public List<CtBillLk> getCtBillLks() {
        return ctBillLks;
    }
    public void setCtBillLks(List<CtBillLk> ctBillLks) {
        this.ctBillLks = ctBillLks;
    }
    public Long getTaskId() {
        return taskId;
    }
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public boolean isCheckPushAgain() {
        return isCheckPushAgain;
    }

    public void setCheckPushAgain(boolean checkPushAgain) {
        isCheckPushAgain = checkPushAgain;
    }
}
