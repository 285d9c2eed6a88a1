// Stand-in for Google Mobile Ads (play-services-ads 20.x API shape), as far as the app calls it: AdRequest.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds only a keyword set, so duplicate keywords collapse; the SDK's builder also takes other
 * request options that this stub lacks.
 */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> keywords;

    protected AdRequest(Builder builder) {
        this.keywords = Collections.unmodifiableSet(new HashSet<>(builder.keywords));
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public static class Builder {
        private final Set<String> keywords = new HashSet<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
