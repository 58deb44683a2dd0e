/*
 * Builds the detailed report lines of a push.
 */
package kd.bos.service.ctbotp.convert.report;

/**
 * 明细报告构建
 */
public interface ICtBuildDetailReport {
}
