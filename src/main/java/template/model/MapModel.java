package template.model;

import freemarker.template.TemplateModelException;

/**
 * A {@link HashModel} that can also list its keys and tell its size.
 *
 */
public interface MapModel extends HashModel {
    /**
     * Listing keys and sizing are declared to throw TemplateModelException, like get.
     */
    IterableModel keys() throws TemplateModelException;
    int size() throws TemplateModelException;
}
