// Stand-in for the uCrop image cropping library: its intent keys, result code and result readers.
package com.yalantis.ucrop;

import android.content.Intent;
import android.net.Uri;

/** Intent extras and result helpers of the crop screen ({@link UCropActivity}). */
public final class UCrop {
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    /** Result code of a failed crop; the error is in {@link #EXTRA_ERROR}. */
    public static final int RESULT_ERROR = 96;

    private UCrop() {
    }

    /** The cropped image's Uri from a successful result. */
    @SuppressWarnings("deprecation")
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** The error from a {@link #RESULT_ERROR} result. */
    @SuppressWarnings("deprecation")
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static final class Options {
        public static final String EXTRA_FREE_STYLE_CROP = "com.yalantis.ucrop.FreeStyleCrop";

        private Options() {
        }
    }
}
