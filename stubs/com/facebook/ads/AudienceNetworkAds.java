// Stand-in for the Facebook Audience Network SDK: its start-up entry point.
package com.facebook.ads;

import android.content.Context;

/** SDK start-up. There is no ad server to contact, so initializing only checks its argument. */
public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
