/*
 * Resolves class names through one fixed class loader, returning Void.class instead of throwing
 * when the class cannot be found, so callers test for Void.
 */
package app.inject;

public class ClassForNameLoader extends ValueComputer<String, Class<?>> {

    public final ClassLoader classLoader;

    public ClassForNameLoader(BindingLoader.BindingOptions bindingOptions, ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public Class<?> compute(String className) {
        Class<?> result;
        try {
            result = classLoader.loadClass(className);
        } catch (ClassNotFoundException ex) {
            result = Void.class;
        }
        return result;
    }
}
