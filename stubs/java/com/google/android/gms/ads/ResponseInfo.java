// Stand-in for Google Mobile Ads (play-services-ads 20.x API shape), as far as the app calls it: ResponseInfo.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String responseId;
    private final String mediationAdapterClassName;

    public ResponseInfo(String responseId, String mediationAdapterClassName) {
        this.responseId = responseId;
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getResponseId() {
        return responseId;
    }

    /** The test ad is served by AdMob itself, not through a mediation adapter. */
    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
