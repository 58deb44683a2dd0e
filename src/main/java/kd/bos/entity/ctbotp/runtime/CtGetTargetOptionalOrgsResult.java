/*
 * The organisations a target bill may be created in; the save pipeline only holds it.
 */
package kd.bos.entity.ctbotp.runtime;

/**
 * 目标单可选组织
 */
public class CtGetTargetOptionalOrgsResult {
}
