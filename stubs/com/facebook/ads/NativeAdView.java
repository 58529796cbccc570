// Stand-in for the Facebook Audience Network SDK: the template that turns a native ad into a view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** Builds the view of a native ad. */
public final class NativeAdView {
    private NativeAdView() {
    }

    /** An empty container: without an ad server a native ad never has assets to show. */
    public static View render(Context context, NativeAd nativeAd, NativeAdViewAttributes attributes) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        return view;
    }
}
