package template.model.util;

import template.model.UnwrappableObjectWrapper;

/**
 * Combination of {@link UnwrappableObjectWrapper} and {@link ApiObjectWrapper}.
 *
 */
public interface FullObjectWrapper extends UnwrappableObjectWrapper, ApiObjectWrapper {
}
