/*
 * Stand-in for the host platform's flex entity type: the dimensions of a flex field, read from
 * the metadata of kind "flex" that the flex field references.
 */
package kd.bos.entity;

public class FlexEntityType extends MainEntityType {
}
