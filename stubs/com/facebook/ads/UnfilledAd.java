// Stand-in for the Facebook Audience Network SDK: what its ad types share when no ad ever fills.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Each load answers with no fill on the main thread, to the listener set at that moment, unless
 * the ad was destroyed first.
 */
abstract class UnfilledAd implements Ad {
    private boolean destroyed;

    public void loadAd() {
        if (destroyed) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                noFill();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    /** Tells the listener, if any, that no ad filled. */
    abstract void noFill();
}
