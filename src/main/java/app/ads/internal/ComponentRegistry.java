/*
 * Keeps a shared static concurrent map from lowercased type names to ComponentFactory instances
 * and builds components through it. A type must be registered before create returns a non-null
 * component for it.
 */
package app.ads.internal;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ComponentRegistry {

    public static final Logger LOG = new Logger(ComponentRegistry.class.getSimpleName());

    public static Map<String, ComponentFactory> factories = new ConcurrentHashMap<>();

    public static AdComponent create(String type, Context context, JSONObject adapterData, Object... args) {
        if (type == null) {
            Log.e(LOG.getTag(), "type cannot be null.");
            return null;
        }
        // Lowercasing matches register, so "Video" finds a factory registered as "VIDEO".
        type = type.toLowerCase();
        ComponentFactory factory = factories.get(type);
        if (factory == null) {
            LOG.log(String.format("No ComponentFactory class registered for type <%s>", type));
            return null;
        }
        return factory.create(context, adapterData, args);
    }

    public static void register(String type, ComponentFactory factory) {
        type = type.toLowerCase();
        // The first factory for a type wins; later ones are ignored.
        if (!factories.containsKey(type)) {
            factories.put(type, factory);
        }
    }
}
