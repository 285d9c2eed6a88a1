// Stand-in for Google Mobile Ads (play-services-ads 20.x API shape), as far as the app calls it: AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    // An anchored banner is the given width and about a sixth of it high (50 to 90 dp; at most
    // 15% of the screen height in landscape).
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        Configuration configuration = context.getResources().getConfiguration();
        int height = Math.max(50, Math.min(90, Math.round(width * 0.15f)));
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = Math.max(32, Math.min(height, Math.round(configuration.screenHeightDp * 0.15f)));
        }
        return new AdSize(width, height);
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
