/*
 * Opens the album viewer for one tapped album entry. The entry is handed over through the static
 * AlbumResources.selectedItem rather than through the intent. Afterwards the adapter's shared
 * interstitial ad is shown, but only if it has finished loading.
 */
package app.ui.listeners;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.data.AlbumResources;
import app.data.SlideImages;

import com.tortatra.photovideomaker.activity.MyAlbumActivity;
import com.tortatra.photovideomaker.activity.ViewMyAlbumActivity;

public class AlbumItemClickListener implements View.OnClickListener {
    public final MyAlbumActivity.AlbumAdapter adapter;
    /**
     * Index into SlideImages.items; it must be in bounds, or the click throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int position;

    public AlbumItemClickListener(MyAlbumActivity.AlbumAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, ViewMyAlbumActivity.class);
        // Set before startActivity, so the shared selection is already in place when the new
        // screen starts.
        AlbumResources.selectedItem = SlideImages.items[position];
        adapter.context.startActivity(intent);

        // The click navigates whether or not the ad is ready. A missing (offline) or not-yet-loaded
        // interstitial is only logged.
        if (adapter.outer.interstitialAd != null && adapter.outer.interstitialAd.isLoaded()) {
            adapter.outer.interstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }
}
