package template.model;

import freemarker.template.TemplateModelException;

/**
 * A {@link Model} that maps string keys to values.
 *
 */
public interface HashModel extends Model {
    /**
     * Gets the value for a key from this {@link HashModel}.
     *
     * @param key key to get the value from
     * @return value corresponding to this key parameter
     * @throws TemplateModelException if the method cannot do the
     * requested operation for some reason.
     */
    Model get(String key) throws TemplateModelException;

    /**
     * @return whether there are no values in this {@link HashModel}
     * @throws TemplateModelException if the method cannot do the
     * requested operation for some reason.
     */
    boolean isEmpty() throws TemplateModelException;
}
