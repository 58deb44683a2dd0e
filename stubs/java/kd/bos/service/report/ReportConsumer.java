/*
 * Stand-in for the host platform's report consumer; the module names it only as a log category.
 */
package kd.bos.service.report;

public class ReportConsumer {
}
