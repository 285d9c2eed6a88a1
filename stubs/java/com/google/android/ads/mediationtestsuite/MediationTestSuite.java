// Stand-in for Google's mediation test suite (com.google.android.ads.mediationtestsuite), as far as
// the app calls it. The suite's own screens are not here: a launch is only counted.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;

public final class MediationTestSuite {
    private static int launches;

    private MediationTestSuite() {
    }

    public static synchronized void launch(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        launches++;
    }

    public static synchronized int getLaunchCount() {
        return launches;
    }
}
