/*
 * Empty interface with no members and no supertypes.
 */
package template.model;

public interface Tag {
}
