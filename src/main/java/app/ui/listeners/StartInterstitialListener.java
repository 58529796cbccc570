package app.ui.listeners;

import integration.helper.he2;

import com.tortatra.photovideomaker.activity.StartActivity;

/**
 * Listener for the start screen. Callbacks a, b, c and e each dismiss the shared progress dialog,
 * including the two that receive an error object.
 */
public class StartInterstitialListener implements b.e.c.j2.k {
    public final StartActivity.ConnectivityReceiver owner;

    public StartInterstitialListener(StartActivity.ConnectivityReceiver connectivityReceiver) {
        this.owner = connectivityReceiver;
    }

    @Override
    public void d() {

    }

    @Override
    public void a(b.e.c.h2.c_2 ironSourceError) {
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void f() {

    }

    @Override
    public void b(b.e.c.h2.c_2 ironSourceError) {
        owner.outer.progressDialog.dismiss();
    }

    @Override
    public void e() {
        // Runs he2.f0() first, then dismisses the dialog.
        he2.f0();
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
