/*
 * Stand-in for the host platform's tree entry type (an entry whose rows form a tree); the example
 * forms have none.
 */
package kd.bos.entity;

public class TreeEntryType extends EntryType {
}
