/*
 * Shows short toasts on the save screen. With each toast, it also lets a touch outside close the
 * screen and hands orientation back to the sensor.
 */
package app.ui.listeners;

import android.content.pm.ActivityInfo;
import android.widget.Toast;

import app.encoder.VideoExportTask;

import com.tortatra.photovideomaker.activity.SaveActivity;

/**
 * Export listener that posts short toasts through the save screen it was made for.
 */
public class ToastMessenger implements VideoExportTask.ExportListener {
    public final SaveActivity initialActivity;
    /**
     * Target of every toast and window change; it starts out equal to initialActivity but is not
     * final.
     */
    public SaveActivity activity;

    public ToastMessenger(SaveActivity saveActivity) {
        this.initialActivity = saveActivity;
        this.activity = saveActivity;
    }

    public void showToast(final String message) {
        // Posted to the UI thread, so the toast is created there even when showToast is called
        // from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });

        // These two window settings are applied on the calling thread right away, without waiting
        // for the posted toast.
        activity.setFinishOnTouchOutside(true);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
