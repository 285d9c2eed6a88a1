/*
 * Subtype of Model that declares no members of its own.
 */
package template.model;

public interface ExtendedModel extends Model {
}
