package template.model.util;

import freemarker.template.TemplateModelException;

import template.model.HashModel;
import template.model.ObjectWrapper;

/**
 * An object wrapper that can wrap an object into an {@link HashModel} that gives access to the object's API.
 */
public interface ApiObjectWrapper extends ObjectWrapper {
    /**
     * Wraps an object into an {@link HashModel} that can be used to access the object's API.
     *
     * @param obj the object to wrap into a {@link HashModel}.
     *
     * @throws TemplateModelException if the {@link HashModel} for the given object can't be created.
     */
    HashModel wrapAsApi(Object obj) throws TemplateModelException;
}
