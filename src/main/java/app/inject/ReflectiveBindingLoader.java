/*
 * Builds injection bindings, module adapters and static injectors, preferring generated classes
 * with a $$InjectAdapter, $$ModuleAdapter or $$StaticInjection suffix. Bindings and static
 * injectors fall back to reflection over @Inject members, but modules have no fallback.
 * createBinding gathers injectable fields up the superclass chain and picks one constructor. It
 * passes every dependency key to ReflectiveAtInjectBinding.
 */
package app.inject;

import dagger.internal.Binding;
import dagger.internal.loaders.ReflectiveAtInjectBinding;
import dagger.internal.loaders.ReflectiveStaticInjection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

public final class ReflectiveBindingLoader extends BindingLoader {

    /**
     * Maps a module class to its generated adapter, loaded through the module's own class loader;
     * e.g. com.example.AppModule maps to com.example.AppModule$$ModuleAdapter.
     */
    public final ValueComputer<Class<?>, ModuleAdapter<?>> moduleAdapters = new ValueComputer<Class<?>, ModuleAdapter<?>>() {
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public ModuleAdapter<?> compute(Class<?> type) {
            ModuleAdapter result;
            String adapterClassName = type.getName() + "$$ModuleAdapter";
            result = instantiate(adapterClassName, type.getClassLoader());

            // A null from instantiate means the adapter could not be created, which is fatal here
            // because modules have no reflective path.
            if (result == null) {
                throw new IllegalStateException("Module adapter for " + type + " could not be loaded. "
                        + "Please ensure that code generation was run for this module.");
            }
            return result;
        }
    };

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Binding<?> createBinding(String key, String className, ClassLoader classLoader, boolean mustHaveInjections) {
        Binding<?> result;

        String adapterClassName = className + "$$InjectAdapter";
        // A generated inject adapter, when one can be instantiated, wins outright and the
        // reflective scan below is skipped.
        result = instantiate(adapterClassName, classLoader);
        if (result != null) {
            return result;
        }

        Class<?> clazz = loadClass(classLoader, className);
        // A failed class load shows up here as Void.class and becomes an exception naming both the
        // class and the binding key.
        if (clazz.equals(Void.class)) {
            throw new IllegalStateException(String.format("Could not load class %s needed for binding %s", className, key));
        }

        // Interfaces cannot be constructed, so no binding is built and the caller gets null.
        if (clazz.isInterface()) {
            return null;
        }

        boolean singleton = clazz.isAnnotationPresent(Singleton.class);
        ArrayList<String> keys = new ArrayList<String>();

        // Collect the injectable instance fields of the class and its superclasses
        ArrayList<Field> injectedFields = new ArrayList<Field>();
        // Walks from the class up to, but not including, Object, so inherited @Inject fields are
        // injected too, with subclass fields first in the key list.
        for (Class<?> current = clazz; current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class) && !Modifier.isStatic(field.getModifiers())) {
                    // Private fields are rejected rather than forced open; static @Inject fields
                    // are left to getStaticInjector.
                    if ((field.getModifiers() & Modifier.PRIVATE) != 0) {
                        throw new IllegalStateException("Can't inject private field: " + field);
                    }
                    field.setAccessible(true);
                    injectedFields.add(field);
                    keys.add(BindingKeys.get(field.getGenericType(), field.getAnnotations(), field));
                }
            }
        }

        Constructor injectedConstructor = null;
        // A second @Inject constructor makes the choice ambiguous and raises
        // InvalidBindingException.
        for (Constructor constructor : clazz.getDeclaredConstructors()) {
            if (constructor.isAnnotationPresent(Inject.class)) {
                if (injectedConstructor != null) {
                    throw new Binding.InvalidBindingException(clazz.getName(), "has too many injectable constructors");
                }
                injectedConstructor = constructor;
            }
        }
        // Without an @Inject constructor, a class with injected fields falls back to its
        // no-argument constructor, which may be absent and leave this null; a class with nothing
        // to inject fails only when mustHaveInjections is set.
        if (injectedConstructor == null) {
            if (!injectedFields.isEmpty()) {
                try {
                    injectedConstructor = clazz.getDeclaredConstructor();
                } catch (NoSuchMethodException ignored) {
                }
            } else if (mustHaveInjections) {
                throw new Binding.InvalidBindingException(clazz.getName(),
                        "has no injectable members. Do you want to add an injectable constructor?");
            }
        }

        String provideKey;
        int parameterCount;
        if (injectedConstructor != null) {
            if ((injectedConstructor.getModifiers() & Modifier.PRIVATE) != 0) {
                throw new IllegalStateException("Can't inject private constructor: " + injectedConstructor);
            }
            provideKey = BindingKeys.forType(clazz, null);
            injectedConstructor.setAccessible(true);
            Type[] parameterTypes = injectedConstructor.getGenericParameterTypes();
            parameterCount = parameterTypes.length;
            // Constructor parameter keys follow the field keys in parameter order; a no-argument
            // constructor adds none.
            if (parameterCount != 0) {
                Annotation[][] parameterAnnotations = injectedConstructor.getParameterAnnotations();
                for (int p = 0; p < parameterTypes.length; p++) {
                    keys.add(BindingKeys.get(parameterTypes[p], parameterAnnotations[p], injectedConstructor));
                }
            }
        } else {
            // With no usable constructor the binding gets a null provideKey and zero parameters; a
            // @Singleton class in that state is rejected instead.
            if (singleton) {
                throw new IllegalArgumentException("No injectable constructor on @Singleton " + clazz);
            }
            provideKey = null;
            parameterCount = 0;
        }

        // Platform supertypes are not injected
        Class supertype = clazz.getSuperclass();
        // Only a non-platform superclass gets its members injected, as a last key; e.g. extending
        // com.example.Base adds members/com.example.Base, while extending Object sets supertype to
        // null because java.lang.Object starts with java.
        if (supertype != null) {
            String supertypeName = supertype.getName();
            if (supertypeName.startsWith("java.") || supertypeName.startsWith("javax.") || supertypeName.startsWith("android.")) {
                supertype = null;
            } else {
                keys.add("members/" + supertype.getName());
            }
        }
        String membersKey = "members/" + clazz.getName();
        return new ReflectiveAtInjectBinding(provideKey, membersKey, singleton, clazz,
                injectedFields.toArray(new Field[injectedFields.size()]), injectedConstructor, parameterCount, supertype,
                keys.toArray(new String[keys.size()]));
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public <T> ModuleAdapter<T> getModuleAdapter(Class<T> type) {
        // Delegates to moduleAdapters, so a missing generated adapter surfaces as its
        // IllegalStateException.
        ModuleAdapter adapter = moduleAdapters.get(type);
        return adapter;
    }


    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public StaticInjector getStaticInjector(Class<?> injectedClass) {
        final StaticInjector result;
        final String staticInjectionClassName = injectedClass.getName() + "$$StaticInjection";
        // As with inject adapters, a generated static-injection class is preferred and reflection
        // is the fallback.
        result = instantiate(staticInjectionClassName, injectedClass.getClassLoader());

        if (result != null) {
            return result;
        }

        ArrayList<Field> staticFields = new ArrayList<Field>();
        // Only fields declared directly on the class are scanned, not those of superclasses.
        for (Field field : injectedClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(Inject.class)) {
                field.setAccessible(true);
                staticFields.add(field);
            }
        }
        // Asking for static injection on a class without any static @Inject field is treated as a
        // usage error.
        if (staticFields.isEmpty()) {
            throw new IllegalArgumentException("No static injections: " + injectedClass);
        }
        return new ReflectiveStaticInjection(injectedClass.getClassLoader(), staticFields.toArray(new Field[staticFields.size()]));
    }

}
