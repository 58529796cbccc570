/*
 * Lets the user pick an output size for a stored project, then starts a VideoExportTask that
 * writes an MP4 into the DCIM "Photo Video Maker" folder, the folder MyAlbumActivity lists.
 * onCreate reloads the project from ProjectDatabase using the id in the intent. It then steps the
 * SeekBar so that SaveSeekBarListener fills in the ratio text, the AlbumResources output width and
 * height, and the project size, and it wires the save button to SaveClickListener. Releasing the
 * bar writes the project back to the database. The export task is handed across configuration
 * changes through onRetainCustomNonConfigurationInstance and rebound to the new activity in
 * onCreate.
 */
package com.tortatra.photovideomaker.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.tortatra.photovideomaker.R;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import androidx.appcompat.content.res.AppCompatResources;

import com.slideshow.core.ads.AdManager;
import app.data.AlbumResources;
import com.slideshow.core.data.ProjectDatabase;
import app.encoder.AppState;
import app.encoder.MotionEditor;
import app.encoder.VideoExportTask;
import app.ui.listeners.SaveInterstitialAdListener;
import app.ui.listeners.SaveNativeAdListener;
import app.ui.listeners.ToastMessenger;
import app.warp.mesh.ProjectData;

public class SaveActivity extends AppCompatActivity {
    /**
     * Intent extra key for the passed ProjectData; onCreate uses only its id.
     */
    public static String EXTRA_PROJECT = "PROJETO";

    /**
     * The SeekBar spans MIN_SIZE to MAX_SIZE, so its max is 480 and progress p maps to a size of
     * 600 + p before the even rounding.
     */
    public static int MIN_SIZE = 600;

    public static int MAX_SIZE = 1080;
    /**
     * (600 + 1080) / 2 = 840.
     */
    public static int MID_SIZE = (MIN_SIZE + MAX_SIZE) / 2;

    public static String TAG = StartActivity.class.getSimpleName();

    public VideoExportTask exportTask;

    public ProjectData project;
    public RelativeLayout saveButton;
    public RelativeLayout backButton;
    public TextView ratioText;
    public SeekBar seekBar;
    public float videoSize;
    public TextView secondsText;
    public NumberFormat numberFormat;
    /**
     * Initialized as a field, with this activity as context, before onCreate runs.
     */
    public ProjectDatabase databaseHelper = ProjectDatabase.getInstance(this);

    public SaveConnectivityReceiver broadcastReceiver;

    public com.google.android.gms.ads.InterstitialAd interstitialAd;
    public com.google.android.gms.ads.AdView adView;
    public NativeAd nativeAd;

    public boolean hasConnection = false;
    public AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0x1000000 is WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED and 1024 is
        // FLAG_FULLSCREEN.
        getWindow().setFlags(0x1000000, 0x1000000);
        getWindow().setFlags(1024, 1024);

        setContentView(R.layout.activity_save);

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.broadcastReceiver = new SaveConnectivityReceiver();
        registerReceiver(broadcastReceiver, intentFilter);

        this.saveButton = (RelativeLayout) findViewById(R.id.save_save);
        this.backButton = (RelativeLayout) findViewById(R.id.save_back);
        this.backButton.setOnClickListener(new SaveBackListener(this));

        // Kept in a static and built only while it is null, so later activities reuse the same
        // instance.
        if (AppState.instance == null) {
            AppState.instance = new AppState(this);
        }
        this.getResources().getDisplayMetrics();

        // The parcel supplies only the id; the database row is the copy that is edited and saved.
        this.project = (ProjectData) this.getIntent().getParcelableExtra(EXTRA_PROJECT);
        this.project = this.databaseHelper.getProject(this.project.id);
        this.project.prepare(this);

        this.secondsText = (TextView) this.findViewById(R.id.save_secound_text);
        this.secondsText.setText(MotionEditor.speedText + " Seconds");

        this.numberFormat = NumberFormat.getInstance();
        this.numberFormat.setMaximumFractionDigits(1);
        this.seekBar = (SeekBar) this.findViewById(R.id.save_seekbar);
        this.seekBar.setMax(MAX_SIZE - MIN_SIZE);
        this.ratioText = (TextView) this.findViewById(R.id.save_ratio_text);
        this.seekBar.setOnSeekBarChangeListener(new SaveSeekBarListener(this));
        // The longer side, capped at MAX_SIZE: a 1920x1080 project gives 1080, and a 721x500 one
        // gives 721, which the next step rounds to 722.
        this.videoSize = (float) Math.min(Math.max(this.project.getWidth(), this.project.getHeight()), MAX_SIZE);


        // Round up to an even size
        if (videoSize % 2 != 0) {
            videoSize += 1;
        }
        // The stored size, read before the steps below overwrite it.
        int storedSize = this.project.size;
        // Both branches run the same steps. Progress starts at 0 and the listener fires only on a
        // change, so stepping through 1 and 2 makes it fire even when the stored progress is 0 or
        // 2, which fills ratioText and the output size. Each step also overwrites project.size,
        // hence storedSize. For example, a stored 841 gives progress 241 and size 842, and SeekBar
        // clamps values outside 0 to 480.
        if (this.project.size > MID_SIZE) {
            seekBar.setProgress(1);
            seekBar.setProgress(2);
            seekBar.setProgress(storedSize - MIN_SIZE);
            this.onSaveClick();
        } else {
            seekBar.setProgress(1);
            seekBar.setProgress(2);
            seekBar.setProgress(storedSize - MIN_SIZE);
            this.onSaveClick();
        }
        // Touching outside finishes the activity only while no export runs; SaveClickListener and
        // a recovered running task turn this off.
        this.setFinishOnTouchOutside(true);
        // Recover the running export task after a configuration change
        Object data = this.getLastCustomNonConfigurationInstance();
        if (data != null) {
            exportTask = (VideoExportTask) data;
        }
        if (exportTask != null) {
            // Rebinds the retained task to this activity, so its later calls use the live context.
            exportTask.context = this;
            // The old dialog went with the old window: showProgressDialog builds one on this one.
            exportTask.progressDialog = null;
            // A finished task is kept but shows no dialog.
            if (exportTask.running == true) {
                this.setFinishOnTouchOutside(false);
                exportTask.showProgressDialog();
            }
        }
        AppCompatResources.getColorStateList(this, R.color.colorAccent);
        AppCompatResources.getColorStateList(this, R.color.colorPrimary);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // adManager is created only after the first connected broadcast, so it can still be null
        // here.
        if (adManager != null) {
            adManager.refresh();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns the task, or null before any export, so the next instance's onCreate can pick it
        // up.
        return exportTask;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.broadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only installs the click listener; nothing is exported until the button is tapped.
     */
    private void onSaveClick() {
        SaveActivity activity = this;
        saveButton.setOnClickListener(new SaveClickListener(activity));
    }

    public void updatePreview() {
    }

    public class SaveSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public final SaveActivity activity;

        public SaveSeekBarListener(SaveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Because max is 480, Math.round(p / max * 480) equals p, so progress 241 gives 841,
            // which becomes 842 after rounding up.
            int size = MIN_SIZE + Math.round(((float) progress / seekBar.getMax()) * (MAX_SIZE - MIN_SIZE));
            // Round up to an even size
            if (size % 2 != 0) {
                size = size + 1;
            }
            TextView textView = this.activity.ratioText;

            // Portrait: size is the height and the width follows the aspect, so 720x1280 at size
            // 842 gives round(0.5625 * 842) = 474, shown as 474x842. Otherwise size is the width,
            // and 1280x720 shows as 842 x 474.
            if(this.activity.project.getHeight() > this.activity.project.getWidth()) {
                textView.setText(Math.round(this.activity.project.getWidth() / (float) this.activity.project.getHeight() * size) + "x" + size);
                // These statics carry the chosen output width and height outside this activity.
                AlbumResources.outputHeight = size;
                AlbumResources.outputWidth = Math.round(this.activity.project.getWidth() / (float) this.activity.project.getHeight() * size);
            } else {
                textView.setText(size + " x " + Math.round(this.activity.project.getHeight() / (float) this.activity.project.getWidth() * size));
                AlbumResources.outputHeight = Math.round(this.activity.project.getHeight() / (float) this.activity.project.getWidth() * size);
                AlbumResources.outputWidth = size;

            }

            this.activity.updatePreview();
            // Only the in-memory project changes while dragging; the database write waits for
            // onStopTrackingTouch.
            this.activity.project.setSize(size);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Runs when the finger lifts. The setProgress calls in onCreate never reach here, so
            // they change the size without saving it.
            this.activity.project.save(this.activity.databaseHelper);
        }
    }

    public class SaveConnectivityReceiver extends BroadcastReceiver {
        public final SaveActivity outer = SaveActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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

                // Ads load once per change to connected; a disconnected broadcast resets
                // hasConnection, so the next connection loads them again.
                if (!hasConnection) {

                    // ************** AdMob ****************************************
                    MobileAds.initialize(SaveActivity.this, "YOUR_ADMOB_APP_ID");
                    interstitialAd = new com.google.android.gms.ads.InterstitialAd((Context) SaveActivity.this);
                    interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                    interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                    interstitialAd.setAdListener(new SaveInterstitialAdListener(this));
                    // ****************Facebook ***********************************


                    nativeAd = new NativeAd(SaveActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID");
                    nativeAd.setAdListener(new SaveNativeAdListener(this));
                    nativeAd.loadAd();

                    // **************** AdMob ***************************

                    MobileAds.initialize(SaveActivity.this, "YOUR_ADMOB_APP_ID");
                    adManager = new AdManager(SaveActivity.this);
                    adManager.load();

                    // activity_save has to contain R.id.adView for this view to be found.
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

    public class SaveBackListener implements View.OnClickListener {
        public final SaveActivity activity;

        public SaveBackListener(SaveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.onBackPressed();
        }
    }

    public class SaveClickListener implements View.OnClickListener {
        public final SaveActivity activity;

        public SaveClickListener(SaveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Taps outside no longer finish the activity while the export runs.
            this.activity.setFinishOnTouchOutside(false);
            // 5 is ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, so the sensor no longer turns the
            // screen during the export.
            this.activity.setRequestedOrientation(5);
            // A new task replaces any earlier one in exportTask, the field that
            // onRetainCustomNonConfigurationInstance hands on.
            this.activity.exportTask = new VideoExportTask(this.activity, this.activity.project);
            this.activity.exportTask.durationMs = this.activity.project.time;
            // project.size holds the last value the SeekBar listener set, an even number from 600
            // to 1080 when set through the bar.
            this.activity.exportTask.maxDimension = this.activity.project.size;
            this.activity.exportTask.showWatermark = false;
            openVideoDialog();
        }

        private void openVideoDialog() {
            Date date = Calendar.getInstance().getTime();
            // A 24-hour hour and seconds, so exports a second or more apart get files of their own.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String name = "Motion_" + dateFormat.format(date);
            // The same DCIM folder MyAlbumActivity lists, so the video shows up there on that
            // screen's next load.
            String outPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo Video Maker").toString();

            File file = new File(outPath + "/" + name + ".mp4");

            this.activity.exportTask.listener = new ToastMessenger(this.activity);
            // Decoded on the UI thread with default options, then passed to the task along with
            // the output path.
            Bitmap bitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.lupa_mask, null);
            // An AsyncTask can be executed only once, which is why each click builds a new
            // VideoExportTask.
            this.activity.exportTask.execute(file.getPath(), bitmap);
        }
    }
}
