/*
 * Walks the waterfall items stored in the session under "response.waterfall" in order. It fetches
 * each item and reports the outcome to a WaterfallTracker built from the request metadata. The
 * walk stops early when the tracker's complete returns false or the session gains a final result.
 * Afterwards, even if the waterfall or its item array is missing, it posts message 3 with a
 * WaterfallMessage to the handler.
 */
package app.ads.internal;

import android.os.Handler;
import android.util.Log;

import com.verizon.ads.VASAds;

import java.util.Objects;

public final class WaterfallRunner implements Runnable {

	public static final Logger LOG = new Logger(WaterfallRunner.class.getSimpleName());

	public static final String TAG = WaterfallRunner.class.getSimpleName();

	public final AdRequest2 request;
	public final AdResponse session;

	public final WaterfallResponse response;

	public final Handler handler;

	public final WaterfallTracker tracker;

	public WaterfallRunner(AdRequest2 requestData, AdResponse session, Handler handler) {
		this.request = requestData;
		this.session = session;
		this.response = session.get("response.waterfall", WaterfallResponse.class, null);
		this.handler = handler;
		this.tracker = new WaterfallTracker(response, requestData.metadata);
	}

	@Override
	public void run() {
		WaterfallResponse.WaterfallItem[] waterfallItems;
		// A null response or item array skips the loop entirely.
		if (response != null && (waterfallItems = response.getWaterfallItems()) != null) {
			for (WaterfallResponse.WaterfallItem item : waterfallItems) {
				final WaterfallTracker.ItemTracker itemTracker = this.tracker.startItem(item);
				ErrorInfo error = null;
				WaterfallResponse.WaterfallItem.FetchResult result = null;
				try {
					result = item.fetch(this.session);
					// Did we get a result?
					if (result == null) {
						// A null result and a result without an ad both count as no fill with code
						// -1. The result's own error is used when it has one.
						error = new ErrorInfo(TAG, "No fill", -1);
						// Did we get an ad?
					} else if (result.ad == null) {
						error = result.error != null ? result.error : new ErrorInfo(TAG, "No fill", -1);
					}
				} catch (Throwable t) {
					Log.e(WaterfallRunner.LOG.getTag(), "Unexpected Throwable from WaterfallItem.fetch().", t);
					// Any Throwable, including Errors, is logged and mapped to code -3, so one
					// failing item cannot abort the walk or suppress the handler message.
					error = new ErrorInfo(TAG, "Error fetching data", -3);
				}

				if (error == null) {
					// No adapter is matched to the fetched ad here, so the item is reported as failed.
					Class<?> adClass = request.adClass;
					Ad ad = result.ad;
					for (AdapterEntry entry : VASAds.e_3) {
						Objects.requireNonNull(entry);
						VASAds.g(null);
					}
					if (Logger.isLogLevelEnabled(3)) {
						String.format("Could not find an ad adapter for class [%s] and content:\n%s", adClass, result.ad);
					}
					error = new ErrorInfo(TAG, "Could not find an ad adapter", -3);
				}

				// The walk continues to the next item only while the tracker accepts more and no
				// final result is set.
				if (!itemTracker.complete(error) || session.finalResult != null) {
					break;
				}
			}
		}
		// Posted once, after the loop, so the handler always receives the request, session and
		// runner.
		this.handler.sendMessage(this.handler.obtainMessage(3, new WaterfallMessage(this.request, this.session, this)));
	}

	/**
	 * Message object for the handler, bundling the request, session and runner.
	 */
	public static final class WaterfallMessage {
		public final AdRequest2 request;
		public final AdResponse session;
		public final WaterfallRunner runner;

		public WaterfallMessage(AdRequest2 request, AdResponse session, WaterfallRunner runner) {
			this.request = request;
			this.session = session;
			this.runner = runner;
		}
	}
}
