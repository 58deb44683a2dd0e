/*
 * Stand-in for the host platform's sub-entry type: rows under an entry row.
 */
package kd.bos.entity;

public class SubEntryType extends EntryType {
}
