package template.model;

import freemarker.template.TemplateModelException;

import template.beans.impl.BeanLogging;
import template.beans.impl.BeanWrappers;
import template.log.Logger;

/**
 * Service for converting Java objects to template language values ({@link Model}s).
 */
public interface ObjectWrapper {

    /**
     * Built once, when the interface is initialized, through createDefaultWrapper.
     */
    @Deprecated
    ObjectWrapper DEFAULT_WRAPPER = createDefaultWrapper();

    static ObjectWrapper createDefaultWrapper() {
        // Reading the logger first makes sure its holder class is initialized before the wrapper is taken.
        Logger log = BeanLogging.LOG;
        // Every caller gets the same shared BeanWrappers.DEFAULT object.
        return BeanWrappers.DEFAULT;
    }

    /**
     * Refers to BaseObjectWrapper.INSTANCE, so all users share that one object.
     */
    @Deprecated
    ObjectWrapper NULL_WRAPPER = BaseObjectWrapper.INSTANCE;

    /**
     * A {@link ObjectWrapper} that refuses <code>?api</code> access and types it can't wrap; see
     * {@link RestrictedWrapper}.
     */
    @Deprecated
    ObjectWrapper RESTRICTED_WRAPPER = RestrictedWrapper.INSTANCE;

    /**
     * Wraps the object into a {@link Model}.
     * @throws TemplateModelException if the object couldn't be wrapped.
     */
    Model wrap(Object obj) throws TemplateModelException;

}
