/*
 * The step a push has reached, recorded on the result manager by the steps that build or check
 * the target bills.
 */
package kd.bos.entity.ctbotp.constants;

/**
 * 下推进度
 */
public enum CtPushProcessEnum {
    CtPushAgainCheckAction, CtCreateTargetBillAction, CtCreateLinkEntityRowsAction, CtCreateDependEntityRowsAction
}
