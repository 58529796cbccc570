/*
 * When run, closes the progress dialog held in a static field of MyAlbumActivity, whichever
 * adapter built it.
 */
package app.ui.listeners;

import com.tortatra.photovideomaker.activity.MyAlbumActivity;

public class DismissDialogRunnable implements Runnable {

    public DismissDialogRunnable(MyAlbumActivity.AlbumAdapter adapter) {
    }

    @Override
    public void run() {
        MyAlbumActivity.progressDialog.dismiss();
    }
}
