/*
 * Deprecated subtype of Model that declares no members of its own.
 */
package template.model;

@Deprecated
public interface DeprecatedModel extends Model {
}
