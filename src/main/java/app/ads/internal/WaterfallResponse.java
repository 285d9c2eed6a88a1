package app.ads.internal;

import java.util.Map;

public interface WaterfallResponse {

	/**
	 * Get the array of objects in the waterfall where each can retrieve an ad.
	 * @return WaterfallItem array
	 */
	WaterfallItem[] getWaterfallItems();

	/**
	 * Get this metadata object.
	 * @return metadata
	 */
	Map<String, Object> getMetadata();

	interface WaterfallItem {
		/**
		 * Fetch the ad for the given session.
		 * @param session AdResponse
		 * @return FetchResult holding either the ad or an error
		 */
		FetchResult fetch(AdResponse session);

		/**
		 * Get this metadata object.
		 * @return metadata
		 */
		Map<String, Object> getMetadata();

		/**
		 * Each constructor sets one field and leaves the other null; a null ad is treated as no
		 * fill.
		 */
		final class FetchResult {

			/**
			 * The ad to display.
			 */
			public final Ad ad;

			/**
			 * The error.
			 */
			public final ErrorInfo error;

			public FetchResult(Ad ad) {
				this.ad = ad;
				this.error = null;
			}

			public FetchResult(ErrorInfo error) {
				this.ad = null;
				this.error = error;
			}
		}
	}
}
