/*
 * Stand-in for the host platform's report content template; the module only keeps them in a map.
 */
package kd.bos.entity.report;

public class ReportCotentTemplate {
}
