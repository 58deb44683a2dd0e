/*
 * The compiled link between the source entities and the target entities of a convert rule.
 */
package kd.bos.service.ctbotp.convert.compiler;

/**
 * 关联主实体映射
 */
public class CtLinkEntityMap {
}
