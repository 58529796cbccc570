/*
 * Hosts the start screen: on creation it sets up the storage folder, a connectivity receiver, an
 * auto-advancing image pager and a three-column template grid. The Start and My Album buttons
 * store a pending action in a field and request write permission if it is missing;
 * onRequestPermissionsResult then replays that action once permission is held. A picked photo goes
 * through onActivityResult to a UCrop screen under request code 69, and a cropped result goes on
 * to PhotoMotionActivity through its static inputUri. The connectivity receiver keeps isConnected
 * current and starts ad loading each time the device goes from offline to connected, while
 * onResume and onPause pass lifecycle events to the ad mediation singletons.
 */
package com.tortatra.photovideomaker.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.data.AlbumResources;
import app.data.SlideImages;
import app.ui.listeners.StartInterstitialListener;
import app.ui.listeners.StartNativeAdListener;

import integration.ads.mediation.AdManager;
import integration.ads.mediation.AdType;
import integration.ads.mediation.logger.BaseLogger.AdPlacement;
import integration.ads.mediation.utils.ActivityHolder;
import integration.helper.AdHelper;

import photo.video.maker.adapter.ImagePagerAdapter;
import photo.video.maker.adapter.TemplateAdapter;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.tortatra.photovideomaker.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends AppCompatActivity {
    /**
     * Used as the log tag when a crop error is reported in onActivityResult.
     */
    public static String TAG = StartActivity.class.getSimpleName();
    public ScrollView scrollView;
    public RecyclerView recyclerView;
    public RelativeLayout bannerLayout;
    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;
    public TextView startText, myAlbumText, rateText;

    /**
     * Pixel size of the default display, read once in onCreate and used only to size the banner.
     */
    public int screenHeight, screenWidth;
    /**
     * Passed to requestPermissions; the result handler re-checks the permission itself and does
     * not compare this code.
     */
    public int permissionRequestCode = 123;
    /**
     * Pending action to run once permission is granted: 0 is none, 1 opens the image picker
     * (Start) and 2 opens the album (My Album).
     */
    public int pendingAction = 0;
    public String[] mimeTypesExtra = {"image/*"};
    /**
     * Separates the gallery pick result from the crop result, which uses request code 69.
     */
    public int pickRequestCode = 1;
    /**
     * Set only by ConnectivityReceiver; it gates the Rate button, and ads load only when it
     * changes from false to true.
     */
    public boolean isConnected = false;

    /**
     * Index of the page the next auto-scroll tick shows; it is reset to 0 once it reaches the
     * number of slide images.
     */
    public int currentPage = 0;
    /**
     * Drives the pager's auto-scroll and is cancelled in onDestroy.
     */
    public Timer autoScrollTimer;

    public ConnectivityReceiver connectivityReceiver;
    /**
     * Created and shown by the receiver each time ad loading starts.
     */
    public ProgressDialog progressDialog;

    /**
     * Created by the receiver when a connection appears, and destroyed and cleared in onDestroy.
     */
    public NativeAd nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudienceNetworkAds.initialize(this);
        AdHelper.verifyIntegration(this);
        setContentView(R.layout.activity_start);

        // When permission is already held the folder is made here; otherwise it is made after the
        // permission result arrives.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        } else {
            String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            File newdir = new File(baseDir, "Photo Video Maker");
            // The result of mkdirs is ignored, so an existing folder leaves nothing changed.
            newdir.mkdirs();
        }

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, intentFilter);

        // The heading typeface is stored in a shared static so the exit dialog and other screens
        // can reuse it; it must be set before the text views below read it.
        AlbumResources.typeface = Typeface.createFromAsset(getAssets(), "heading_font.otf");

        scrollView = (ScrollView) findViewById(R.id.start_scrollview);
        scrollView.smoothScrollTo(0, 0);
        recyclerView = (RecyclerView) findViewById(R.id.start_recyclerview);
        viewPager = (ViewPager) findViewById(R.id.start_viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.start_circlepageindicator);
        bannerLayout = (RelativeLayout) findViewById(R.id.start_banner_layout);

        startText = (TextView) findViewById(R.id.start_start_text);
        startText.setTypeface(AlbumResources.typeface);

        myAlbumText = (TextView) findViewById(R.id.start_myalbum_text);
        myAlbumText.setTypeface(AlbumResources.typeface);

        rateText = (TextView) findViewById(R.id.start_rate_text);
        rateText.setTypeface(AlbumResources.typeface);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        ViewGroup.LayoutParams param1 = bannerLayout.getLayoutParams();
        // The banner takes 40% of the screen height, computed in integer maths; for example, 1920
        // px gives 1920 * 40 / 100 = 768 px.
        param1.height = screenHeight * 40 / 100;
        param1.width = screenWidth;
        bannerLayout.setLayoutParams(param1);

        ImagePagerAdapter imageAdapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(imageAdapter);
        pageIndicator.setViewPager(viewPager);
        // The Timer runs on a background thread, so each tick posts to this Handler and
        // setCurrentItem runs on the thread that created it.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                // The postfix increment shows currentPage and then advances it. With 5 images the
                // pages shown are 0 to 4; on the next tick currentPage is 5, so it resets and page
                // 0 is shown again.
                if (currentPage == SlideImages.images.length) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
            }
        };
        autoScrollTimer = new Timer();
        // The first tick fires after 500 ms and later ticks every 3000 ms.
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        }, 500, 3000);

        recyclerView.setAdapter(new TemplateAdapter(this));
        // Three spans, orientation 1 (vertical), not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, 1, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    public void Start_MyAlbum(View v) {
        // The action is recorded before the permission check so that onRequestPermissionsResult
        // can resume it after the prompt.
        pendingAction = 2;
        if (hasStoragePermission()) {
            Intent intent = new Intent();
            intent.setClass(StartActivity.this, MyAlbumActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // The start screen finishes, so going back from the album does not return to it.
            finish();
        } else {
            requestStoragePermission();
        }
    }

    public void Start_Rate(View v) {
        // The store page is opened only while the receiver reports a connection; otherwise a toast
        // is shown.
        if(isConnected) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.string_rate_aap_not_found, Toast.LENGTH_LONG).show();
        }
    } else {
            Toast.makeText(getApplicationContext(),R.string.string_net_connection_fail,Toast.LENGTH_SHORT).show();
        }
    }

    public void Start_Start(View v) {
        pendingAction = 1;
        if (hasStoragePermission()) {
            // The chosen image comes back to onActivityResult under pickRequestCode.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");
            galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesExtra);
            startActivityForResult(galleryIntent, pickRequestCode);
        } else {
            requestStoragePermission();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens this confirmation dialog instead of calling super, so the screen
        // closes only through the exit button.
        final Dialog exitDialog = new Dialog(StartActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        exitDialog.setCancelable(true);
        exitDialog.getActionBar();
        exitDialog.setContentView(R.layout.dialog_exit);

        TextView exitMsgText = (TextView) exitDialog.findViewById(R.id.exit_msg_text);
        exitMsgText.setTypeface(AlbumResources.typeface);

        LinearLayout exitDone = (LinearLayout) exitDialog.findViewById(R.id.exit_done);
        LinearLayout exitCancel = (LinearLayout) exitDialog.findViewById(R.id.exit_cancel);

        TextView exitDoneText = (TextView) exitDialog.findViewById(R.id.exit_done_text);
        exitDoneText.setTypeface(AlbumResources.typeface);
        TextView exitCancelText = (TextView) exitDialog.findViewById(R.id.exit_cancel_text);
        exitCancelText.setTypeface(AlbumResources.typeface);

        exitDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                // After finish, System.exit(0) ends the whole process, not just this activity.
                System.exit(0);
            }
        });
        exitCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        // The window animation is set before show so it applies when the dialog opens.
        exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        exitDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This handler ignores requestCode and grantResults and checks the permission again
        // directly, so a denial leaves the pending action unrun.
        if (hasStoragePermission()) {
            if (pendingAction == 1) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypesExtra);
                startActivityForResult(galleryIntent, pickRequestCode);
            } else if (pendingAction == 2) {
                Intent intent = new Intent();
                intent.setClass(StartActivity.this, MyAlbumActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver from onCreate is replaced, so only one is registered for onDestroy.
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, intentFilter);

        // This runs whether or not permission was granted, and covers the case where onCreate
        // asked for permission instead of making the folder.
        String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        File newdir = new File(baseDir, "Photo Video Maker");
        newdir.mkdirs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forward the lifecycle event to the mediation SDK and its registered adapters
        AdManager sdk = AdManager.getInstance();
        AdPlacement tag = AdPlacement.API;
        try {
            // The SDK and the ActivityHolder both store this activity, so every registered
            // listener is resumed with it.
            sdk.currentActivity = this;
            sdk.logger.log(tag, "onResume()", 1);
            ActivityHolder lifecycle = ActivityHolder.getInstance();
            lifecycle.activity = this;
            for (ActivityHolder.LifecycleListener listener : lifecycle.listeners.values()) {
                listener.onResume(lifecycle.activity);
            }
            // The foreground flag is set only when the mediation SDK already has a banner manager.
            if (sdk.bannerManager != null) {
                sdk.bannerManager.isInForeground = Boolean.TRUE;
            }
        } catch (Throwable e) {
            sdk.logger.logException(tag, "onResume()", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forward the lifecycle event to the mediation SDK and its registered adapters
        AdManager sdk = AdManager.getInstance();
        AdPlacement tag = AdPlacement.API;
        try {
            // Unlike onResume, the stored current activity is left unchanged here; listeners only
            // receive this activity.
            sdk.logger.log(tag, "onPause()", 1);
            ActivityHolder lifecycle = ActivityHolder.getInstance();
            for (ActivityHolder.LifecycleListener listener : lifecycle.listeners.values()) {
                listener.onPause(this);
            }
            if (sdk.bannerManager != null) {
                sdk.bannerManager.isInForeground = Boolean.FALSE;
            }
        } catch (Throwable e) {
            sdk.logger.logException(tag, "onPause()", e);
        }
    }

    @Override
    public void onDestroy() {
        // The native ad is released before super.onDestroy and cleared so it is not destroyed
        // twice.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroy();
        // This balances the single receiver registered at any time, whether from onCreate or from
        // the re-registration after the permission result.
        unregisterReceiver(connectivityReceiver);
        // Cancelling the timer stops new ticks from posting page changes to a destroyed activity.
        autoScrollTimer.cancel();
    }

    /**
     * Returns false at the first permission not granted; with the single write permission listed,
     * this amounts to one check.
     */
    public boolean hasStoragePermission() {
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestStoragePermission() {
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Below API 23, permissions are granted at install time, so nothing is requested there.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, permissionRequestCode);
        }
    }

    /**
     * An inner class, so onReceive can read and set the activity's isConnected, nativeAd and
     * progressDialog directly.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        public final StartActivity outer = StartActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMGR = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            if (connectMGR != null) {
                // All networks are scanned and the first one in the CONNECTED state ends the
                // search. If the manager or the list is null, or no network is connected, the code
                // falls through and isConnected becomes false.
                NetworkInfo[] netInfo = connectMGR.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            // Ads start loading only on the change from disconnected to connected;
                            // further broadcasts while connected return without doing anything. A
                            // later disconnect and reconnect runs this block again.
                            if (!isConnected) {
                                nativeAd = new NativeAd(StartActivity.this, "YOUR_PLACEMENT_ID");
                                // Here this is the receiver, not the activity, so the listener is
                                // given the receiver instance.
                                nativeAd.setAdListener(new StartNativeAdListener(this));
                                nativeAd.loadAd();
                                progressDialog = new ProgressDialog(StartActivity.this);
                                progressDialog.setMessage("Ads Loading...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                AdHelper.initSdk(StartActivity.this, "YOUR_APP_KEY", AdType.INTERSTITIAL);
                                AdHelper.setInterstitialListener(new StartInterstitialListener(this));
                                AdHelper.loadInterstitialAd();
                                // The flag is set only after both ad loads have been started.
                                isConnected = true;
                            }
                            return;
                        }
                    }
                }
            }
            isConnected = false;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The loader icon is mutated so that starting its animation does not change the state of
        // other users of the same drawable. An IllegalStateException from mutate is only logged,
        // and the animation still starts.
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoader = menuItem.getIcon();
        if (menuItemLoader != null) {
            try {
                menuItemLoader.mutate();
                menuItem.setIcon(menuItemLoader);
            } catch (IllegalStateException e) {
                Log.i(StartActivity.class.getName(), String.format("%s - %s", e.getMessage(), getString(R.string.ucrop_mutate_exception_hint)));
            }
            ((Animatable) menuItem.getIcon()).start();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The items handled here return true, and any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_crop) {
            // Crop picks a photo and crops it, as Start does.
            Start_Start(null);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every time the menu is prepared, the crop item is shown and the loader item is hidden.
        menu.findItem(R.id.menu_crop).setVisible(true);
        menu.findItem(R.id.menu_loader).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles two stages: the gallery pick opens the cropper, and the crop result opens
        // PhotoMotionActivity. Any result other than RESULT_OK skips both stages.
        if (resultCode == RESULT_OK) {
            if (requestCode == pickRequestCode) {
                Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    // The output file has the same name each time, so each crop overwrites the
                    // previous one in the cache directory.
                    Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "Photo Video Maker"));
                    Intent intent = new Intent();

                    Bundle bundle = new Bundle();
                    bundle.putParcelable(UCrop.EXTRA_INPUT_URI, selectedUri);
                    bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, destinationUri);

                    Bundle bundle2 = new Bundle();
                    // Free-style crop is turned off and merged into the same extras bundle, so the
                    // cropper keeps a fixed crop frame instead of a freely resizable one.
                    bundle2.putBoolean(UCrop.Options.EXTRA_FREE_STYLE_CROP, false);
                    bundle.putAll(bundle2);

                    intent.setClass(StartActivity.this, UCropActivity.class);
                    intent.putExtras(bundle);
                    // Request code 69 matches the branch below that reads the crop output.
                    startActivityForResult(intent, 69);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 69) {
                Uri resultUri = UCrop.getOutput(data);
                // The static input is assigned before the null check, so a failed crop leaves it
                // set to null.
                PhotoMotionActivity.inputUri = resultUri;
                if (resultUri != null) {
                    Intent intent = new Intent();
                    intent.setClass(StartActivity.this, PhotoMotionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // This check is separate from the RESULT_OK branch and handles a UCrop error result
        // whatever the request code.
        if (resultCode == UCrop.RESULT_ERROR) {
            Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e(TAG, "handleCropError: ", cropError);
                Toast.makeText(getApplicationContext(), cropError.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
