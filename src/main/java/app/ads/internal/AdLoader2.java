package app.ads.internal;

import android.content.Context;

import com.verizon.ads.RequestMetadata;

/**
 * Subclasses implement both entry points; adFormat is passed through as a plain int code.
 */
public abstract class AdLoader2 implements AdComponent {

	public interface LoadCallback {

	}

	/**
	 * @param context An Android context
	 */
	public AdLoader2(Context context) {

	}

	/**
	 * Makes a request for an ad.
	 *
	 * @param request  The ad request parameters
	 * @param callback The {@link LoadCallback} for the request.
	 */
	public abstract void load(AdRequestBase request, int adFormat, LoadCallback callback);

	/**
	 * Makes a request for an ad.
	 *
	 * @param metadata The ad request parameters
	 * @param callback The {@link LoadCallback} for the request.
	 */
	public abstract void loadWithMetadata(RequestMetadata metadata, int adFormat, LoadCallback callback);
}
