package template.model.util;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import template.log.Logger;

public class SecurityProperties {
    /**
     * Warnings about denied property reads go to this logger.
     */
    public static final Logger LOG = Logger.getLogger("freemarker.security");

    private SecurityProperties() {}

    /**
     * Returns the named system property value or the default if the property is unreachable due to the security manager.
     *
     * @param propertyName the name of the required property
     * @param defaultValue the default value in case the requested property is unreachable
     * @return the value of the requested property
     */
    public static String getSystemProperty(final String propertyName, final String defaultValue) {
        try {
            // The read runs privileged, so callers lacking the permission can still succeed; an
            // unset property yields defaultValue.
            return AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty(propertyName, defaultValue));
        } catch (AccessControlException ace) {
            // A denied read is logged and answered with the default instead of propagating.
            LOG.warn("Insufficient permissions to read system property " + StringUtil.quote(propertyName) + ", using default value " +  StringUtil.quote(defaultValue));
            return defaultValue;
        }
    }

}
