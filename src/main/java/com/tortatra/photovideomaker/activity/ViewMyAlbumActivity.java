/*
 * Plays the video whose path is in AlbumResources.selectedItem and runs the delete, share and rate
 * actions from view click handlers. onCreate wires the VideoView, seek bar and play button, then
 * starts an AsyncTask that hands the path to the VideoView. Once the video is prepared, a Runnable
 * on the main Handler copies the playback position into the seek bar every 100 ms until onDestroy
 * removes it. A connectivity receiver registered in onCreate sets isConnected and, each time the
 * state moves from offline to online, builds the interstitial, the banner and the AdManager.
 * Leaving by back or after a delete starts MyAlbumActivity and finishes this screen.
 */
package com.tortatra.photovideomaker.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.data.AlbumResources;
import app.ui.listeners.AdLoadCallback;

import com.slideshow.core.ads.AdManager;

import integration.helper.AdHelper;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.tortatra.photovideomaker.R;

import java.io.File;

/**
 * Full-screen player for the single video at AlbumResources.selectedItem, with delete, rate and share
 * actions. Network-dependent actions are gated on isConnected, which only NetworkChangeReceiver
 * updates.
 */
public class ViewMyAlbumActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance and can be read without a reference to this
     * activity; in this class only onCreate writes it.
     */
    public static boolean sIsVisible;
    /**
     * Stays false until NetworkChangeReceiver first sees a CONNECTED network, so the share and
     * rate handlers report a connection failure until that first broadcast arrives.
     */
    public boolean isConnected = false;
    public AdManager adManager;
    public AdView adView;

    /**
     * Built by the receiver on each offline-to-online change, destroyed before it is replaced and
     * again in onDestroy, and shown only from the delete handler once loaded.
     */
    public InterstitialAd interstitialAd;
    public NetworkChangeReceiver networkReceiver;
    public TextView titleView;
    public ImageView playButton;
    public VideoView videoView;
    public SeekBar seekBar;
    /**
     * Created in onCreate on the main thread, so progressUpdater runs on the UI thread, where the
     * seek bar may be touched.
     */
    public Handler handler;
    public Runnable progressUpdater;
    /**
     * Created in VideoLoadTask.onPreExecute and dismissed in onPostExecute.
     */
    public ProgressDialog progressDialog;

    public void ViewMyAlbum_Back(View view) {
        onBackPressed();
    }

    public void ViewMyAlbum_Delete(View view) {
        // The ad is shown only when it exists and has finished loading; the delete dialog below is
        // built and shown either way.
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }

        Dialog superDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        superDialog.setCancelable(true);
        superDialog.getActionBar();
        superDialog.setContentView(R.layout.dialog_delete);
        ((TextView) superDialog.findViewById(R.id.delete_msg_text)).setTypeface(AlbumResources.typeface);
        LinearLayout deleteDone = (LinearLayout) superDialog.findViewById(R.id.delete_done);
        LinearLayout deleteCancel = (LinearLayout) superDialog.findViewById(R.id.delete_cancel);
        ((TextView) superDialog.findViewById(R.id.delete_done_text)).setTypeface(AlbumResources.typeface);
        ((TextView) superDialog.findViewById(R.id.delete_cancel_text)).setTypeface(AlbumResources.typeface);

        // Confirming deletes the file, tells the media scanner about the path, and returns to the
        // album.
        deleteDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new File(AlbumResources.selectedItem).delete();
                // The scan request comes after the delete, so the scanner sees the path as gone
                // rather than re-reading the video.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(AlbumResources.selectedItem))));
                // The album is started before finish() so the user lands on the list instead of on
                // the deleted video.
                startActivity(new Intent(getApplicationContext(), MyAlbumActivity.class));
                superDialog.dismiss();
                finish();
            }
        });
        deleteCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                superDialog.dismiss();
            }
        });
        // The animation is set on the window attributes before show() so it also applies when the
        // dialog appears.
        superDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        superDialog.show();
    }

    public void ViewMyAlbum_FaceBook(View view) {
        Toast toast;
        PackageManager pm = getPackageManager();
        if (this.isConnected) {
            try {
                Intent share = new Intent();
                share.setAction("android.intent.action.SEND");
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // skips the share and leads to the toast below.
                pm.getPackageInfo("com.facebook.katana", 128);
                // Binding the intent to this package limits the chooser to that one app.
                share.setPackage("com.facebook.katana");
                try {
                    // The video goes out as a content Uri from the app's FileProvider, typed
                    // video/mp4 below, so the receiving app can open it.
                    share.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, "com.tortatra.photovideomaker.fileprovider", new File(AlbumResources.selectedItem)));
                } catch (NullPointerException e) {
                    // If the content Uri cannot be built, the error is only printed and the intent
                    // is still sent with its type and text but no stream.
                    e.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                share.setType("video/mp4");
                share.putExtra("android.intent.extra.TEXT", new StringBuilder().append("Photo Video Maker").append(" Create By : ").append("https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker").toString());
                startActivity(Intent.createChooser(share, "Share"));
                return;
            } catch (PackageManager.NameNotFoundException e3) {
                toast = Toast.makeText(getApplicationContext(), "FaceBook have not been installed", 0);
            }
        } else {
            toast = Toast.makeText(getApplicationContext(), R.string.string_net_connection_fail, 0);
        }
        // Each failure path assigns toast before this line, so it is never shown unassigned.
        toast.show();
    }

    public void ViewMyAlbum_Rate(View view) {
        Context applicationContext;
        int textId;
        int duration = Toast.LENGTH_SHORT;
        if (this.isConnected) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker");
            Intent rateIntent = new Intent("android.intent.action.VIEW", uri);
            try {
                startActivity(rateIntent);
                return;
            } catch (ActivityNotFoundException e) {
                applicationContext = getApplicationContext();
                textId = R.string.string_rate_aap_not_found;
                duration = Toast.LENGTH_LONG;
            }
        } else {
            applicationContext = getApplicationContext();
            textId = R.string.string_net_connection_fail;
        }
        // The long toast is used only when no app can open the store link.
        Toast.makeText(applicationContext, textId, duration).show();
    }

    /**
     * Unlike the app-specific handlers, no package is set, so the chooser lists every app that
     * accepts video/mp4.
     */
    public void ViewMyAlbum_Share(View view) {
        if (this.isConnected) {
            try {
                Intent share = new Intent();
                share.setAction("android.intent.action.SEND");
                try {
                    share.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, "com.tortatra.photovideomaker.fileprovider", new File(AlbumResources.selectedItem)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                share.setType("video/mp4");
                share.putExtra("android.intent.extra.TEXT", new StringBuilder().append("Photo Video Maker").append(" Create By : ").append("https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker").toString());
                startActivity(Intent.createChooser(share, "Share"));
                return;
            } catch (Resources.NotFoundException e3) {
                e3.printStackTrace();
                return;
            }
        }
        Toast.makeText(getApplicationContext(), R.string.string_net_connection_fail, 0).show();
    }

    /**
     * Follows the same steps as ViewMyAlbum_FaceBook with a different package name and toast text.
     */
    public void ViewMyAlbum_Twitter(View view) {
        Toast toast;
        PackageManager pm = getPackageManager();
        if (this.isConnected) {
            try {
                Intent share = new Intent();
                share.setAction("android.intent.action.SEND");
                pm.getPackageInfo("com.twitter.android", 128);
                share.setPackage("com.twitter.android");
                try {
                    share.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, "com.tortatra.photovideomaker.fileprovider", new File(AlbumResources.selectedItem)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                share.setType("video/mp4");
                share.putExtra("android.intent.extra.TEXT", new StringBuilder().append("Photo Video Maker").append(" Create By : ").append("https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker").toString());
                startActivity(Intent.createChooser(share, "Share"));
                return;
            } catch (PackageManager.NameNotFoundException e3) {
                toast = Toast.makeText(getApplicationContext(), "Twitter have not been installed", 0);
            }
        } else {
            toast = Toast.makeText(getApplicationContext(), R.string.string_net_connection_fail, 0);
        }
        toast.show();
    }

    /**
     * Follows the same steps as ViewMyAlbum_FaceBook with a different package name and toast text.
     */
    public void ViewMyAlbum_Whatsapp(View view) {
        Toast toast;
        PackageManager pm = getPackageManager();
        if (this.isConnected) {
            try {
                Intent share = new Intent();
                share.setAction("android.intent.action.SEND");
                pm.getPackageInfo("com.whatsapp", 128);
                share.setPackage("com.whatsapp");
                try {
                    share.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, "com.tortatra.photovideomaker.fileprovider", new File(AlbumResources.selectedItem)));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                share.setType("video/mp4");
                share.putExtra("android.intent.extra.TEXT", new StringBuilder().append("Photo Video Maker").append(" Create By : ").append("https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker").toString());
                startActivity(Intent.createChooser(share, "Share"));
                return;
            } catch (PackageManager.NameNotFoundException e3) {
                toast = Toast.makeText(getApplicationContext(), "Whatsapp have not been installed", 0);
            }
        } else {
            toast = Toast.makeText(getApplicationContext(), R.string.string_net_connection_fail, 0);
        }
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // Starting the album explicitly, rather than just finishing, brings it up even when it is
        // not below this screen.
        Intent i = new Intent();
        i.setClass(this, MyAlbumActivity.class);
        startActivity(i);
        // Called right after startActivity so the fade replaces the default transition for this
        // switch.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // adManager is assigned only by NetworkChangeReceiver once a connection is seen, so it can
        // still be null here.
        if (this.adManager != null) {
            this.adManager.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdHelper.verifyIntegration(this);
        setContentView(R.layout.activity_viewmyalbum);
        // Tells the album below (single task, so leaving this screen brings it back) to reload.
        sIsVisible = true;

        // Registered here and unregistered in onDestroy, so connectivity is tracked for as long as
        // the activity lives.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.networkReceiver = new NetworkChangeReceiver();
        registerReceiver(this.networkReceiver, intentFilter);

        this.titleView = (TextView) findViewById(R.id.viewmyalbum_text);
        this.titleView.setTypeface(AlbumResources.typeface);

        this.playButton = (ImageView) findViewById(R.id.viewmyalbum_play);
        this.seekBar = (SeekBar) findViewById(R.id.viewmyalbum_seekbar);
        this.videoView = (VideoView) findViewById(R.id.viewmyalbum_videoview);
        this.handler = new Handler();

        // Fetch the video path in the background using AsyncTask
        new VideoLoadTask().execute(new String[0]);

        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // The max is the duration in milliseconds, the same unit as getCurrentPosition and
                // seekTo. A 30 s video gives a max of 30000, and a thumb released halfway seeks to
                // 15000.
                seekBar.setMax(videoView.getDuration());
                videoView.start();
                handler.postDelayed(progressUpdater, 100);
            }
        });

        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.drawable.ic_play);
            }
        });

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing the updater while dragging keeps it from moving the thumb under the
                // user's finger.
                handler.removeCallbacks(progressUpdater);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The pending update is removed before reposting, so only one copy of the loop
                // runs after the seek.
                handler.removeCallbacks(progressUpdater);
                videoView.seekTo(seekBar.getProgress());
                handler.postDelayed(progressUpdater, 100);
            }
        });

        this.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The icon shows the action the next tap will take: play while paused, pause while
                // playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setImageResource(R.drawable.ic_play);
                } else {
                    videoView.start();
                    playButton.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        this.progressUpdater = new Runnable() {
            public void run() {
                seekBar.setProgress(videoView.getCurrentPosition());
                // The max is read again on each tick, so it follows the duration even if the first
                // value was not final.
                seekBar.setMax(videoView.getDuration());
                // This reposts itself every 100 ms, so only removeCallbacks stops it, as onDestroy
                // does.
                handler.postDelayed(this, 100);
            }
        };
    }

    @Override
    public void onDestroy() {
        // The ad object is released and cleared before the activity is torn down, so the receiver
        // cannot reuse a destroyed instance.
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }
        super.onDestroy();
        // The receiver is unregistered to match the registration in onCreate, and removeCallbacks
        // ends the 100 ms loop that would otherwise keep posting itself.
        unregisterReceiver(this.networkReceiver);
        this.handler.removeCallbacks(this.progressUpdater);
    }

    // AsyncTask for loading video path and setting it to VideoView
    public class VideoLoadTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Show progress dialog while loading
            progressDialog = new ProgressDialog(ViewMyAlbumActivity.this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        @SuppressLint("WrongThread")
        public String doInBackground(String... strings) {
            // Returns the stored path without other work, so the background step only delays
            // setVideoPath until after the dialog is showing.
            return AlbumResources.selectedItem;
        }

        @Override
        public void onPostExecute(String videoPath) {
            // Set video path and dismiss progress dialog
            videoView.setVideoPath(videoPath);
            // Dismissed only after the path is set, so the non-cancelable dialog covers the screen
            // until playback setup begins.
            progressDialog.dismiss();
        }
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Scans every network and stops at the first one in the CONNECTED state; only that
            // case can set isConnected to true.
            boolean connected = false;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    int i = 0;
                    // With three networks where only the second is connected, index 0 is skipped,
                    // index 1 runs the setup or returns, and index 2 is never read.
                    while (i < allNetworkInfo.length) {
                        if (allNetworkInfo[i].getState() != NetworkInfo.State.CONNECTED) {
                            i++;
                        } else {
                            // The setup runs only when the flag moves from false to true. Repeated
                            // broadcasts while still connected return here without reloading any
                            // ads.
                            if (!ViewMyAlbumActivity.this.isConnected) {
                                // An earlier interstitial remains after connectivity drops and
                                // returns, because the offline path only resets the flag, so it is
                                // destroyed before a new one replaces it.
                                if (ViewMyAlbumActivity.this.interstitialAd != null) {
                                    ViewMyAlbumActivity.this.interstitialAd.destroy();
                                    ViewMyAlbumActivity.this.interstitialAd = null;
                                }
                                ViewMyAlbumActivity.this.interstitialAd = new InterstitialAd(ViewMyAlbumActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID");
                                ViewMyAlbumActivity.this.interstitialAd.setAdListener(new AdLoadCallback(this));
                                ViewMyAlbumActivity.this.interstitialAd.loadAd();
                                MobileAds.initialize(ViewMyAlbumActivity.this, "YOUR_ADMOB_APP_ID");
                                ViewMyAlbumActivity.this.adManager = new AdManager(ViewMyAlbumActivity.this);
                                ViewMyAlbumActivity.this.adManager.load();
                                // The banner view comes from the activity layout and is loaded
                                // again on every reconnect.
                                ViewMyAlbumActivity.this.adView = (AdView) ViewMyAlbumActivity.this.findViewById(R.id.adView);
                                ViewMyAlbumActivity.this.adView.loadAd(new AdRequest.Builder().build());
                                connected = true;
                                // The flag is set only after all ad objects are built, so
                                // onConfigurationChanged and the delete handler see them in place
                                // once isConnected reads true.
                                ViewMyAlbumActivity.this.isConnected = connected;
                            }
                            return;
                        }
                    }
                }
            }
            // This is reached only when no network is CONNECTED, or the manager or network list is
            // null, so connected is still false here.
            ViewMyAlbumActivity.this.isConnected = connected;
        }
    }
}
