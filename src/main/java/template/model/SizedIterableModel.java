package template.model;

import freemarker.template.TemplateModelException;

/**
 * Lists with known size.
 *
 */
public interface SizedIterableModel extends IterableModel {
    /**
     * Element count, known without iterating; may throw TemplateModelException.
     */
    int size() throws TemplateModelException;
}
