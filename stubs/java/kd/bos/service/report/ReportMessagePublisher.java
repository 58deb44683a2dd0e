/*
 * Stand-in for the host platform's report publisher; the module names it only as a log category.
 */
package kd.bos.service.report;

public class ReportMessagePublisher {
}
