package app.ui.listeners;

import integration.ads.mediation.listeners.ISListener;
import integration.ads.mediation.logger.IronSourceError;
import integration.helper.AdHelper;

import com.tortatra.photovideomaker.activity.StartActivity;

/**
 * Listener for the start screen. Callbacks a, b, c and e each dismiss the shared progress dialog,
 * including the two that receive an error object.
 */
public class StartInterstitialListener implements ISListener {
    public final StartActivity.ConnectivityReceiver owner;

    public StartInterstitialListener(StartActivity.ConnectivityReceiver connectivityReceiver) {
        this.owner = connectivityReceiver;
    }

    @Override
    public void d() {

    }

    @Override
    public void a(IronSourceError ironSourceError) {
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void f() {

    }

    @Override
    public void b(IronSourceError ironSourceError) {
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void e() {
        // Runs AdHelper.showInterstitialAd() first, then dismisses the dialog.
        AdHelper.showInterstitialAd();
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void c() {
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void g() {

    }
}
