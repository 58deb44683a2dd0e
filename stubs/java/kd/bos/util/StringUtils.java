/*
 * Stand-in for the host platform's string helper, over commons-lang3.
 */
package kd.bos.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
