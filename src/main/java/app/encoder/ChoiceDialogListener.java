/*
 * Turns a click in a choice dialog into a runtime permission request. The stored permission names
 * go to ActivityCompat.requestPermissions, and the clicked item's index becomes the request code.
 */
package app.encoder;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class ChoiceDialogListener implements DialogInterface.OnClickListener {
    public final String[] items;
    public final Activity activity;

    public ChoiceDialogListener(Activity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this.activity, this.items, which);
    }
}
