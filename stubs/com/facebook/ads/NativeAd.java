// Stand-in for the Facebook Audience Network SDK: a native ad rendered into the app's layout.
package com.facebook.ads;

import android.content.Context;

/**
 * A native ad that never fills (see UnfilledAd).
 */
public class NativeAd extends UnfilledAd {
    private NativeAdListener listener;

    /**
     * Ignores both arguments, unlike the SDK.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    void noFill() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }
}
