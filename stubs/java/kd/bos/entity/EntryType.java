/*
 * Stand-in for the host platform's entry type: rows of an entry, stored with their parent's id.
 */
package kd.bos.entity;

public class EntryType extends EntityType {
}
