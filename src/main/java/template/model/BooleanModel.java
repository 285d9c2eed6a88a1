package template.model;

import freemarker.template.FalseTemplateBooleanModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TrueTemplateBooleanModel;

/**
 * A {@link Model} for the two boolean values, {@link #FALSE_MODEL} and {@link #TRUE_MODEL}.
 *
 */
public interface BooleanModel extends Model {

    /**
     * The {@link BooleanModel} instance for the {@code false} value.
     */
    BooleanModel FALSE_MODEL = new FalseTemplateBooleanModel();

    /**
     * The {@link BooleanModel} instance for the {@code true} value.
     */
    BooleanModel TRUE_MODEL = new TrueTemplateBooleanModel();

    /**
     * Declared to throw TemplateModelException, so callers must handle it even for the two shared
     * constants.
     */
    boolean getAsBoolean() throws TemplateModelException;

}
