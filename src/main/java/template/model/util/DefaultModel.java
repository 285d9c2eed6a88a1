/*
 * TemplateObject implementation with no fields and no methods.
 */
package template.model.util;

import template.model.TemplateObject;

public class DefaultModel  implements TemplateObject
{
    
}
