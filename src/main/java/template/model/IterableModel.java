package template.model;

import freemarker.template.TemplateModelException;

/**
 * A {@link Model} whose values can be iterated through a {@link ModelIterator}.
 *
 */
public interface IterableModel extends Model {
    /**
     * Declared to throw TemplateModelException when no iterator can be produced.
     */
    ModelIterator iterator() throws TemplateModelException;
}
