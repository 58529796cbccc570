// Stand-in for the Facebook Audience Network SDK: the common type of its ads, as listeners receive them.
package com.facebook.ads;

/** An ad handed to listener callbacks; callers only compare it by identity. */
public interface Ad {
}
