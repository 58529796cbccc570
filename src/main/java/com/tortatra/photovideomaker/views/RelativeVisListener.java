/*
 * Passes every setVisibility call on to an optional listener after the layout has applied it, so
 * the listener already sees the new state.
 */
package com.tortatra.photovideomaker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener each time its visibility is set.
 */
public class RelativeVisListener extends RelativeLayout {
    public VisibilityChangeListener visibilityChangeListener;

    public RelativeVisListener(Context context) {
        super(context);
    }

    public RelativeVisListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityChangeListener(VisibilityChangeListener listener) {
        this.visibilityChangeListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The super call comes first, so a listener that reads getVisibility gets the value just
        // passed in. The listener fires on every call, even when the value is unchanged, because
        // nothing compares it with the old one.
        super.setVisibility(visibility);
        if (visibilityChangeListener != null) {
            visibilityChangeListener.onVisibilityChanged(visibility);
        }
    }

    public interface VisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }
}
