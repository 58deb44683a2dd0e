/*
 * The state of one convert rule while a push converts source bills.
 */
package kd.bos.service.ctbotp.convert;

/**
 * 单规则转换上下文
 */
public class CtSingleRuleContext {
}
