/*
 * On a canvas click, opens the system picker for one image. The chosen image comes back to the
 * activity's onActivityResult under REQUEST_CODE_PICK.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.tortatra.photovideomaker.activity.PhotoMotionActivity;

public class CanvasClickListener implements View.OnClickListener {

    public final PhotoMotionActivity activity;

    public CanvasClickListener(PhotoMotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {

        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        // Narrows the picker to image MIME types, on top of setType.
        intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*"});
        activity.startActivityForResult(intent, activity.REQUEST_CODE_PICK);
    }
}
