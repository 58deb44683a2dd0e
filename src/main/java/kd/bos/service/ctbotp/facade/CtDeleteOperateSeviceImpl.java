/*
 * The callbacks of a delete operation: they are those of CtBotpOperateSevice, whose callOperation
 * removes the tracker, entry link and unique rows of deleted bills.
 */
package kd.bos.service.ctbotp.facade;

/**
 * 删除类操作的跨租户回调实现
 */
public class CtDeleteOperateSeviceImpl extends CtBotpOperateSevice {
}
