/*
 * Empty marker type: an AdComponent that adds no members.
 */
package app.nativead;

import app.ads.internal.AdComponent;

public class NativeAdState implements AdComponent {}
