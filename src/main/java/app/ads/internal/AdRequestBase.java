/*
 * Base type for ad requests, carrying a mutable session response.
 */
package app.ads.internal;

 public abstract class AdRequestBase {
	public AdResponse session;
}
