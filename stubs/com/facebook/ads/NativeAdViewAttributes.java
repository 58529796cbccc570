// Stand-in for the Facebook Audience Network SDK: styling options for a rendered native ad.
package com.facebook.ads;

/** Rendering options; callers only use the defaults. */
public class NativeAdViewAttributes {
    public NativeAdViewAttributes() {
    }
}
