package template.model;

import freemarker.template.TemplateModelException;
import freemarker.template.Version;

/**
 * A {@link ObjectWrapper} that throws {@link TemplateModelException} on <code>?api</code> access and on
 * types it won't wrap.
 */
public class RestrictedWrapper extends BaseObjectWrapper {

    /**
     * Singleton instance of the {@link RestrictedWrapper}.
     */
    public static final RestrictedWrapper INSTANCE = new RestrictedWrapper();

    @Deprecated
    public RestrictedWrapper() {}

    public RestrictedWrapper(Version incompatibleImprovements) {
        super(new WrapperSettings(incompatibleImprovements), false);
    }

    /**
     * Always throws, so ?api never yields a model through this wrapper.
     */
    @Override
    public HashModel getApi(Object object) throws TemplateModelException {
        throw new TemplateModelException(RestrictedWrapper.class.getSimpleName() + " deliberately doesn't allow ?api."); 
    }

    /**
     * Always throws; the message names the object's runtime class. A null obj fails with
     * NullPointerException instead.
     */
    @Override
    public Model wrapUnsupported(Object obj) throws TemplateModelException {
        throw new TemplateModelException(
                RestrictedWrapper.class.getName() + " deliberately won't wrap this type: " + obj.getClass().getName());
    }

}
