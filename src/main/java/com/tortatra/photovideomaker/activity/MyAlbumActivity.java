/*
 * Shows the files saved in the DCIM "Photo Video Maker" folder as a two-column grid of thumbnails,
 * and loads ads once a network connection appears. LoadAlbumTask lists the folder off the UI
 * thread. Its onPostExecute then stores the paths in the shared SlideImages.items array and
 * installs a fresh AlbumAdapter, which reads that array for its count and for each bind. A
 * connectivity receiver registered in onCreate and unregistered in onDestroy keeps hasConnection
 * current, and MyAlbum_More checks that flag before opening the store page. The list loads once in
 * onCreate, and again in onStart only when ViewMyAlbumActivity.sIsVisible is set.
 */
package com.tortatra.photovideomaker.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.tortatra.photovideomaker.R;

import java.io.File;

import com.slideshow.core.ads.AdManager;
import app.data.AlbumResources;
import app.data.SlideImages;
import app.ui.listeners.AlbumInterstitialListener;
import app.ui.listeners.AlbumItemClickListener;
import app.ui.listeners.DismissDialogRunnable;

public class MyAlbumActivity extends AppCompatActivity {

    /**
     * Static, so the dialog built in LoadAlbumTask.onPreExecute is reached through the class
     * rather than an instance; each load replaces it with a new one.
     */
    public static ProgressDialog progressDialog;
    public MyAlbumConnectivityReceiver broadcastReceiver;
    public RecyclerView recyclerView;
    public TextView titleText;

    public com.google.android.gms.ads.InterstitialAd interstitialAd;
    public com.google.android.gms.ads.AdView adView;
    /**
     * Set by the connectivity receiver on the first connected broadcast and cleared on a
     * disconnected one; MyAlbum_More reads it to choose between the store link and a toast.
     */
    public boolean hasConnection = false;
    public AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myalbum);

        // The receiver stays registered from here until onDestroy, the only place it is
        // unregistered.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.broadcastReceiver = new MyAlbumConnectivityReceiver();
        registerReceiver(broadcastReceiver, intentFilter);


        titleText = (TextView) findViewById(R.id.myalbum_text);
        titleText.setTypeface(AlbumResources.typeface);

        recyclerView = (RecyclerView) findViewById(R.id.myalbum_recyclerview);
        // The first load runs here; onStart reloads only when ViewMyAlbumActivity.sIsVisible is
        // set, so it is cleared here and a relaunched album loads once.
        ViewMyAlbumActivity.sIsVisible = false;
        new LoadAlbumTask().execute(new String[0]);

    }

    /**
     * Takes the same path as the system back key, so it also returns to StartActivity.
     */
    public void MyAlbum_Back(View view) {
        onBackPressed();
    }

    public void MyAlbum_More(View view) {
        // hasConnection reflects only the last broadcast the receiver saw, so it is false until
        // the first connected one arrives.
        if (hasConnection == true) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(getApplicationContext(), R.string.string_rate_aap_not_found, 1).show();
            }
        } else {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(getApplicationContext(), R.string.string_net_connection_fail, 0).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Starts StartActivity explicitly and finishes instead of popping the back stack, so back
        // lands there whatever launched this screen.
        Intent intent = new Intent();
        intent.setClass(this, StartActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    public class LoadAlbumTask extends AsyncTask<String, String, String[]> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user cannot close it; onPostExecute dismisses
            // it only for an empty list.
            MyAlbumActivity.progressDialog = new ProgressDialog(MyAlbumActivity.this);
            MyAlbumActivity.progressDialog.setMessage("Please Wait");
            MyAlbumActivity.progressDialog.setCancelable(false);
            MyAlbumActivity.progressDialog.show();
        }

        @Override
        public String[] doInBackground(String... args) {
            // The list is built apart and handed to the grid in onPostExecute, on the UI thread.
            String[] items = SlideImages.items;
            String state = Environment.getExternalStorageState();
            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            if (state.equals("mounted")) {
                File sdCardRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo Video Maker");
                // If the folder is not a directory, SlideImages.items keeps whatever it held
                // before.
                if (sdCardRoot.isDirectory()) {
                    File[] thefiles = sdCardRoot.listFiles();
                    // A folder that cannot be listed shows as empty.
                    if (thefiles == null) {
                        thefiles = new File[0];
                    }
                    // Every entry in the folder becomes an item, subfolders included, in the order
                    // listFiles returns, which File does not guarantee.
                    items = new String[thefiles.length];
                    for (int i = 0; i < thefiles.length; i++) {
                        items[i] = thefiles[i].getAbsolutePath();
                    }
                }
            } else {
                // Toasts have to be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyAlbumActivity.this.getApplicationContext(), "Error! No SDCARD Found!", 1).show();
                    }
                });
            }
            // Without storage this returns the previous SlideImages.items, so the grid is rebuilt
            // from the last list.
            return items;
        }

        @Override
        public void onPostExecute(String[] path) {
            // The adapter reads the shared array again on every bind and count, so it is replaced
            // here, together with the adapter.
            SlideImages.items = path;
            // An empty folder hides the grid and closes the dialog; a non-empty one leaves the
            // dialog showing here.
            if (path.length == 0) {
                recyclerView.setVisibility(View.GONE);
                MyAlbumActivity.progressDialog.dismiss();
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter on each load makes the grid rebuild all its cells from the new array.
            recyclerView.setAdapter(new AlbumAdapter(MyAlbumActivity.this));
            // Two columns; orientation 1 is RecyclerView.VERTICAL, and false keeps the layout
            // unreversed.
            GridLayoutManager mLayoutManager = new GridLayoutManager((Context) MyAlbumActivity.this, 2, 1, false);
            recyclerView.setLayoutManager(mLayoutManager);
        }
    }

    public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
        public Context context;
        public final MyAlbumActivity outer = MyAlbumActivity.this;

        public class AlbumViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public AlbumViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = (ImageView) itemView.findViewById(R.id.myalbum_image);
            }
        }

        public AlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myalbul_image, parent, false));
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {

            // position indexes SlideImages.items directly, so the array must not shrink while this
            // adapter is attached; Glide decodes the file off the UI thread.
            Glide.with(this.context).load(SlideImages.items[position]).into(holder.thumbnail);
            // A new Handler on each bind posts a DismissDialogRunnable one second later, so
            // binding n cells posts n of them.
            new Handler().postDelayed(new DismissDialogRunnable(this), 1000);
            // The listener gets the adapter and the bound position, so a click refers to the array
            // slot at bind time.
            holder.thumbnail.setOnClickListener(new AlbumItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared array, which onPostExecute replaces only with a new
            // adapter.
            return SlideImages.items.length;
        }
    }

    public class MyAlbumConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getAllNetworkInfo lists every network, and any one of them in the CONNECTED state
            // counts as connected.
            NetworkInfo[] netInfo = null;
            if (cm != null) {
                netInfo = cm.getAllNetworkInfo();
            }
            boolean connected = false;
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                }
            }
            if (connected == true) {
                // Ads are set up only on a change from disconnected to connected, so repeated
                // connected broadcasts do not reload them; a disconnect resets the flag and the
                // next connection loads them again.
                if (!hasConnection) {
                    MobileAds.initialize(MyAlbumActivity.this, "YOUR_ADMOB_APP_ID");
                    interstitialAd = new com.google.android.gms.ads.InterstitialAd((Context) MyAlbumActivity.this);
                    interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                    interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                    interstitialAd.setAdListener(new AlbumInterstitialListener(this));

                    // **************** AdMob ***************************

                    MobileAds.initialize(MyAlbumActivity.this, "YOUR_ADMOB_APP_ID");
                    adManager = new AdManager(MyAlbumActivity.this);
                    adManager.load();

                    // findViewById searches this activity's layout, which has to contain
                    // R.id.adView for loadAd to work.
                    adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.loadAd(adRequest);

                    hasConnection = true;
                }
            } else {
                hasConnection = false;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(this.broadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, where the flag was just cleared, so that pass
        // does not load a second time.
        if (ViewMyAlbumActivity.sIsVisible) {
            new LoadAlbumTask().execute(new String[0]);
            // Cleared after starting the task, so later starts do not reload unless the flag is
            // set again.
            ViewMyAlbumActivity.sIsVisible = false;
        }
    }
}
