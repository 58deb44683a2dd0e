/*
 * Stand-in for the host platform's link entry type (the rows linking a bill to its source bills);
 * the example forms have none.
 */
package kd.bos.entity;

public class LinkEntryType extends EntryType {
}
