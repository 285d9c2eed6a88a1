package app.ads.internal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Registered by type in ComponentRegistry and invoked from its create method.
 */
public interface ComponentFactory {

	/**
	 * Creates an instance of a component with the given context and arguments.
	 * @param context Android Context.
	 * @return AdComponent instance.
	 */
	AdComponent create(Context context, JSONObject obj, Object... args);
}
