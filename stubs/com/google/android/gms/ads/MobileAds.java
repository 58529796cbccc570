// Stand-in for the Google Mobile Ads SDK (old API): its start-up entry point.
package com.google.android.gms.ads;

import android.content.Context;

/** SDK start-up. There is no ad server to contact, so initializing only checks its arguments. */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        if (context == null || applicationId == null) {
            throw new IllegalArgumentException("context and application id are required");
        }
    }
}
