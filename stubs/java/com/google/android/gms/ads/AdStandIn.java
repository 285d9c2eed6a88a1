// Stand-in for Google Mobile Ads (play-services-ads 20.x API shape), as far as the app calls it:
// the ad server these machines lack. Every request is answered on the main thread with a plain
// test ad, or with "no fill" after a test calls setFill(false).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdStandIn {
    public static final String TEST_HEADLINE = "Test Ad";
    public static final String TEST_BODY = "This is a test ad.";
    public static final String TEST_CALL_TO_ACTION = "Open";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean fill = true;
    private static final List<String> requestedAdUnits = new ArrayList<>();

    private AdStandIn() {
    }

    /** For tests: whether requests are filled (true, the default) or answered with no fill. */
    public static void setFill(boolean fill) {
        AdStandIn.fill = fill;
    }

    /** The ad units requested so far, oldest first. */
    public static synchronized List<String> getRequestedAdUnits() {
        return new ArrayList<>(requestedAdUnits);
    }

    public static synchronized boolean request(String adUnitId) {
        requestedAdUnits.add(adUnitId);
        return fill;
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAdsDomain.DOMAIN, null);
    }

    static final class MobileAdsDomain {
        static final String DOMAIN = "com.google.android.gms.ads";
    }
}
