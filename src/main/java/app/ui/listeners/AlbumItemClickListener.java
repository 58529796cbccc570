package app.ui.listeners;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.data.AlbumResources;
import app.data.SlideImages;

import com.tortatra.photovideomaker.activity.MyAlbumActivity;
import com.tortatra.photovideomaker.activity.ViewMyAlbumActivity;

/**
 * Opens the album viewer for the tapped item and passes the choice through the static
 * AlbumResources.selectedItem.
 */
public class AlbumItemClickListener implements View.OnClickListener {
    public final MyAlbumActivity.AlbumAdapter albumActivity;
    public final int position;

    public AlbumItemClickListener(MyAlbumActivity.AlbumAdapter adapter, int position) {
        this.albumActivity = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent1 = new Intent(albumActivity.context, ViewMyAlbumActivity.class);
        // This is set before startActivity, so the selection is already in place when the viewer
        // launches. Position must be a valid index into SlideImages.items.
        AlbumResources.selectedItem = SlideImages.items[position];
        albumActivity.context.startActivity(intent1);

        // The click navigates whether or not the ad is ready. A missing (offline) or not-yet-loaded
        // interstitial is only logged.
        if (albumActivity.outer.interstitialAd != null && albumActivity.outer.interstitialAd.isLoaded()) {
            albumActivity.outer.interstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }
}
