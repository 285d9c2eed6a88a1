package template.model;

import freemarker.template.TemplateModelException;

/**
 * An {@link ObjectWrapper} that can also unwrap its models back to the original objects.
 *
 */
public interface UnwrappableObjectWrapper extends ObjectWrapper {
    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * lock object.
     */
    Object LOCK = new Object();

    /**
     * Restores the original object that was wrapped into the passed in model.
     *
     * @throws TemplateModelException if the model couldn't be unwrapped.
     */
    Object unwrap(Model model) throws TemplateModelException;

}
