/*
 * A raw PrivilegedAction, so run returns Object. When run, it reads the one system property named
 * at construction.
 */
package template.model.util;

import java.security.PrivilegedAction;

public final class PropertyReader implements PrivilegedAction {

    public final String propertyName;

    public PropertyReader(String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public Object run() {
        // Returns null when the property is not set.
        return System.getProperty(propertyName);
    }
}
