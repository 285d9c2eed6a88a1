/*
 * Deprecated TemplateObject implementation with no fields and no methods.
 */
package template.model.util;

import template.model.TemplateObject;

@Deprecated
public class LegacyValueModel implements TemplateObject
{

}
