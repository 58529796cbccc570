// Stand-in for the IronSource mediation SDK: the interstitial listener the app implements.
package integration.ads.mediation.listeners;

import integration.ads.mediation.logger.IronSourceError;

public interface ISListener {
    /** The load failed. */
    void a(IronSourceError error);

    /** The show failed. */
    void b(IronSourceError error);

    /** The ad was closed. */
    void c();

    /** The ad was opened. */
    void d();

    /** An ad is ready to show. */
    void e();

    /** The show succeeded. */
    void f();

    /** The ad was clicked. */
    void g();
}
