/*
 * Shows the finished video and ways to share it. The video plays in a VideoView with a seek bar
 * that a 100 ms handler loop keeps in step, and a banner ViewPager advances every three seconds.
 * onCreate measures the screen, sizes the banner and starts the slide timer. It then launches
 * BackgroundImageTask, whose result sizes the main layout and gives the video path to the player;
 * preparation then starts playback and the progress loop. A connectivity receiver sets
 * isNetworkConnected, which every share and rate action checks first, and loads the ads when a
 * connection comes up. The video path is passed through AlbumResources.path: the background task
 * writes it and the share methods read it.
 */
package com.tortatra.photovideomaker.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.data.AlbumResources;
import app.data.SlideImages;
import app.ui.listeners.InterstitialAdListenerAdapter;
import app.ui.listeners.NativeAdListenerAdapter;

import photo.video.maker.adapter.ImagePagerAdapter;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.tortatra.photovideomaker.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ShareActivity extends AppCompatActivity {
    public static String TAG = ShareActivity.class.getSimpleName();
    public TextView shareText;
    public ScrollView scrollView;
    public ViewPager viewPager;
    public Timer timer;
    /**
     * Next banner page to show. The slide runnable sets it back to 0 once it reaches
     * SlideImages.images.length.
     */
    public int slideIndex = 0;
    public CirclePageIndicator pageIndicator;
    /**
     * Created in onCreate on the main thread. It runs progressRunnable, and the seek bar listener
     * and onDestroy remove that runnable through it.
     */
    public Handler handler;
    public RelativeLayout mainLayout;
    public RelativeLayout bannerLayout;
    public VideoView videoView;
    public ImageView playButton;
    public SeekBar seekBar;
    /**
     * Written on the background thread by BackgroundImageTask and read only in onPostExecute,
     * which runs after it, to size the main layout.
     */
    public Bitmap scaledBitmap;
    public ProgressDialog progressDialog;
    /**
     * Both values are in pixels and are the bounds that getScaledBitmap fits the background into.
     */
    public int screenWidth, videoHeight;
    public NativeAd nativeAd;
    public ConnectivityReceiver networkReceiver;
    /**
     * Stays false until the receiver sees a connected network. Until then each share and rate
     * button only shows the no-connection toast.
     */
    public boolean isNetworkConnected = false;
    public InterstitialAd interstitialAd;

    /**
     * Called only from the receiver, on the same pass that replaces the native ad.
     */
    private void loadInterstitialAd() {
        // An ad from an earlier connection is released before it is replaced.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListenerAdapter(this));
    }

    // Loads the ads the first time a connection comes up.
    public class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * Scans every network the ConnectivityManager reports and stops at the first one in the
         * CONNECTED state. If none is connected, or the manager or array is null, the flag ends up
         * false.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = false;
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] networkInfoArray = cm.getAllNetworkInfo();
                if (networkInfoArray != null) {
                    for (int i = 0; i < networkInfoArray.length; i++) {
                        if (networkInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                            // The early return skips the assignment below, so the flag stays true
                            // and no ads are reloaded. Ads therefore load once per change from no
                            // connection to connected, and a broadcast with nothing connected
                            // re-arms the next load.
                            if (isNetworkConnected) {
                                return;
                            }
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = new NativeAd(ShareActivity.this, "YOUR_NATIVE_PLACEMENT_ID");
                            nativeAd.setAdListener(new NativeAdListenerAdapter(ShareActivity.this));
                            nativeAd.loadAd();
                            loadInterstitialAd();
                            // Later networks cannot change the result once one is connected.
                            break;
                        }
                    }
                }
            }
            isNetworkConnected = connected;
        }
    }

    /**
     * Runs the bitmap work off the main thread between a blocking progress dialog and the layout
     * update. Only the UI-thread callbacks touch views.
     */
    public class BackgroundImageTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ShareActivity.this);
            progressDialog.setMessage("Please Wait");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            // Stores the intent extra in the shared AlbumResources.path, which every share method
            // reads later.
            AlbumResources.path = getIntent().getStringExtra("path");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.backgroubd_cardview);
            // First scales the card background to the output video size, then fits that bitmap
            // into the screen area given by screenWidth and videoHeight.
            bitmap = Bitmap.createScaledBitmap(bitmap, AlbumResources.outputWidth, AlbumResources.outputHeight, true);
            scaledBitmap = getScaledBitmap(screenWidth, videoHeight, bitmap);
            return AlbumResources.path;
        }

        @Override
        public void onPostExecute(String path) {
            // Sizes the main layout to the fitted bitmap plus 10 px of height. Setting the video
            // path then starts preparation, which ends in the onPrepared listener.
            mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight() + 10));
            videoView.setVideoPath(path);
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        IntentFilter networkIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new ConnectivityReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(networkReceiver, networkIntentFilter);
        this.shareText = (TextView) findViewById(R.id.share_text);
        this.shareText.setTypeface(AlbumResources.typeface);
        this.scrollView = (ScrollView) findViewById(R.id.share_scrollview);
        scrollView.smoothScrollTo(0, 0);
        this.mainLayout = (RelativeLayout) findViewById(R.id.share_main_layout);
        this.viewPager = (ViewPager) findViewById(R.id.share_viewpager);
        this.pageIndicator = (CirclePageIndicator) findViewById(R.id.share_circlepageindicator);
        this.bannerLayout = (RelativeLayout) findViewById(R.id.share_banner_layout);
        this.videoView = (VideoView) findViewById(R.id.share_videoview);
        this.playButton = (ImageView) findViewById(R.id.share_play);
        this.seekBar = (SeekBar) findViewById(R.id.share_seekbar);
        handler = new Handler();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
        // Screen height minus 200 dp converted with the system density. For example, 1920 - 200 *
        // 3 = 1320 px at density 3.
        this.videoHeight = screenHeight - ((int) (200 * getResources().getSystem().getDisplayMetrics().density));
        ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
        // The banner takes 40% of the screen height, e.g. 1920 * 40 / 100 = 768 px, and the full
        // width.
        layoutParams.height = (screenHeight * 40) / 100;
        layoutParams.width = screenWidth;
        bannerLayout.setLayoutParams(layoutParams);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        // This handler is created on the main thread, so slideRunnable runs there even though the
        // Timer fires on its own background thread. Views may only be changed on the main thread.
        final Handler pageHandler = new Handler();
        final Runnable slideRunnable = new Runnable() {
            @Override
            public void run() {
                // With three images the pages go 0, 1, 2, and then the index equals 3, is reset,
                // and page 0 follows.
                if (slideIndex == SlideImages.images.length) {
                    slideIndex = 0;
                }
                // The post-increment shows the current index and readies the next one. The true
                // flag animates the page change.
                viewPager.setCurrentItem(slideIndex++, true);
            }
        };
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pageHandler.post(slideRunnable);
            }
        }, 500, 3000);
        // Must come after the views and screenWidth/videoHeight are set, because the task reads
        // and updates them.
        new BackgroundImageTask().execute();
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The seek bar works in milliseconds of the video, so its max is the duration and
                // its progress is the current position.
                seekBar.setMax(videoView.getDuration());
                videoView.start();
                handler.postDelayed(progressRunnable, 100);
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resets the icon so the next Share_Play tap starts playback again.
                playButton.setImageResource(R.drawable.ic_play);
            }
        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the loop while the user drags, so the loop does not overwrite the thumb
                // position.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removing before posting keeps only one copy of the loop running after the seek.
                handler.removeCallbacks(progressRunnable);
                videoView.seekTo(seekBar.getProgress());
                handler.postDelayed(progressRunnable, 100);
            }
        });
    }

    /**
     * Reposts itself every 100 ms to keep the seek bar in step with playback. It stops when the
     * seek bar listener or onDestroy removes it.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Fits the bitmap into viewWidth by viewHeight, keeping its aspect ratio, and returns null for
     * a null input. The branches use rat1 = width/height and rat2 = height/width, and every size
     * is cut to int when the bitmap is created.
     */
    private Bitmap getScaledBitmap(int viewWidth, int viewHeight, Bitmap originalBitmap) {
        if (originalBitmap == null) {
            return null;
        }
        float wr = viewWidth;
        float he = viewHeight;
        float wd = originalBitmap.getWidth();
        float hd = originalBitmap.getHeight();
        Log.i("testings", wr + "  " + he + "  and  " + wd + "  " + hd);
        float rat1 = wd / hd;
        float rat2 = hd / wd;
        Bitmap finalBitmap;
        // Too wide: the width is cut to the view width. For example, a 1280x720 bitmap in a
        // 1080x1320 view gives 1080 by 0.5625*1080 = 607.5 px, created as 1080x607. If that height
        // still exceeds the view, the height becomes the limit instead.
        if (wd > wr) {
            hd = rat2 * wr;
            Log.i("testings", "if (wd > wr) " + wr + "  " + hd);
            if (hd > he) {
                wd = rat1 * he;
                Log.i("testings", "  if (he > hr) " + wd + "  " + he);
                hd = he;
            } else {
                wd = wr;
                Log.i("testings", " in else " + wr + "  " + hd);
            }
            finalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) wd, (int) hd, false);
        } else if (hd > he) {
            wd = rat1 * he;
            Log.i("testings", "  if (he > hr) " + wd + "  " + he);
            if (wd > wr) {
                wd = wr;
                hd = rat2 * wr;
            } else {
                Log.i("testings", " in else " + wd + "  " + he);
                hd = he;
            }
            finalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) wd, (int) hd, false);
        } else {
            // Smaller than the view on both sides, so it is scaled up. Wider shapes fill the width
            // (640x480 becomes 1080x810), and tall ones with rat2 above 1.5 fill the height
            // (400x800 becomes 660x1320). Shapes in between fill the width with the height not
            // capped by viewHeight (700x1000 becomes 1080x1542).
            if (rat1 > 0.75f) {
                wd = wr;
                hd = rat2 * wr;
                Log.i("testings", " if (rat1 > .75f) ");
            } else if (rat2 > 1.5f) {
                hd = he;
                wd = rat1 * he;
                Log.i("testings", " if (rat2 > 1.5f) ");
            } else {
                wd = wr;
                hd = rat2 * wr;
                Log.i("testings", " in else ");
            }
            finalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) wd, (int) hd, false);
        }
        return finalBitmap;
    }

    /**
     * Has the public void (View) form that a layout's android:onClick attribute needs. It sends
     * the video only to one named package, and all paths that do not open the chooser end in a
     * toast.
     */
    public void Share_FaceBook(View v) {
        PackageManager pm = getPackageManager();
        Toast toast;
        if (isNetworkConnected) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Throws NameNotFoundException when the package is not installed, which skips to
                // the not-installed toast.
                pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
                intent.setPackage("com.facebook.katana");
                try {
                    // The authority string must match a FileProvider declared for the app. If
                    // AlbumResources.path is null, new File throws NullPointerException, which is
                    // caught, and the intent is sent without a stream.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.tortatra.photovideomaker.fileprovider", new File(AlbumResources.path)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_TEXT, "Photo Video Maker" + " Create By : " + "https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker");
                // setPackage above limits the chooser to the one target app.
                startActivity(Intent.createChooser(intent, "Share"));
                return;
            } catch (PackageManager.NameNotFoundException e) {
                toast = Toast.makeText(getApplicationContext(), "FaceBook have not been installed", Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(getApplicationContext(), R.string.string_net_connection_fail, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Same steps and outcomes as Share_FaceBook, with a different target package and toast text.
     */
    public void Share_Hike(View v) {
        PackageManager pm = getPackageManager();
        Toast toast;
        if (isNetworkConnected) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                pm.getPackageInfo("com.bsb.hike", PackageManager.GET_META_DATA);
                intent.setPackage("com.bsb.hike");
                try {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.tortatra.photovideomaker.fileprovider", new File(AlbumResources.path)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_TEXT, "Photo Video Maker" + " Create By : " + "https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker");
                startActivity(Intent.createChooser(intent, "Share"));
                return;
            } catch (PackageManager.NameNotFoundException e) {
                toast = Toast.makeText(getApplicationContext(), "Hike have not been installed", Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(getApplicationContext(), R.string.string_net_connection_fail, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void Share_Home(View v) {
        onBackPressed();
    }

    /**
     * Toggles playback, and the play/pause icon shows the action the next tap will take.
     */
    public void Share_Play(View v) {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_play);
            return;
        }
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
    }

    /**
     * Opens the store page with ACTION_VIEW. A long toast is shown when no installed app can
     * handle the link, and a short one when offline.
     */
    public void Share_Rate(View v) {
        Context applicationContext;
        int textID;
        int textLength;
        if (isNetworkConnected) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                applicationContext = getApplicationContext();
                textID = R.string.string_rate_aap_not_found;
                textLength = Toast.LENGTH_LONG;
            }
        } else {
            applicationContext = getApplicationContext();
            textID = R.string.string_net_connection_fail;
            textLength = Toast.LENGTH_SHORT;
        }
        Toast.makeText(applicationContext, textID, textLength).show();
    }

    /**
     * Like the targeted share methods but without setPackage, so the chooser lists every app that
     * accepts video/mp4. There is no not-installed check.
     */
    public void Share_Share(View v) {
        if (isNetworkConnected) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                try {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.tortatra.photovideomaker.fileprovider", new File(AlbumResources.path)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_TEXT, "Photo Video Maker" + " Create By : " + "https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker");
                startActivity(Intent.createChooser(intent, "Share"));
                return;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.string_net_connection_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps and outcomes as Share_FaceBook, with a different target package and toast text.
     */
    public void Share_Twitter(View v) {
        PackageManager pm = getPackageManager();
        Toast toast;
        if (isNetworkConnected) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                pm.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                intent.setPackage("com.twitter.android");

                try {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.tortatra.photovideomaker.fileprovider", new File(AlbumResources.path)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_TEXT, "Photo Video Maker" + " Create By : " + "https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker");
                startActivity(Intent.createChooser(intent, "Share"));
                return;
            } catch (PackageManager.NameNotFoundException e) {
                toast = Toast.makeText(getApplicationContext(), "Twitter have not been installed", Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(getApplicationContext(), R.string.string_net_connection_fail, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Same steps and outcomes as Share_FaceBook, with a different target package and toast text.
     */
    public void Share_Whatsapp(View v) {
        PackageManager pm = getPackageManager();
        Toast toast;
        if (isNetworkConnected) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                intent.setPackage("com.whatsapp");

                try {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.tortatra.photovideomaker.fileprovider", new File(AlbumResources.path)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_TEXT, "Photo Video Maker" + " Create By : " + "https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker");
                startActivity(Intent.createChooser(intent, "Share"));
                return;
            } catch (PackageManager.NameNotFoundException e) {
                toast = Toast.makeText(getApplicationContext(), "Whatsapp have not been installed", Toast.LENGTH_SHORT);
            }
        } else {
            toast = Toast.makeText(getApplicationContext(), R.string.string_net_connection_fail, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Also called by Share_Home. Starts StartActivity with a fade transition and finishes this
     * screen, instead of returning to the previous screen on the stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, StartActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onDestroy() {
        // The ads are destroyed and nulled so that no later code reuses a released ad.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate.
        unregisterReceiver(networkReceiver);
        // The banner timer and the progress loop end with the screen.
        timer.cancel();
        handler.removeCallbacks(progressRunnable);
    }
}
