// Stand-in for the IronSource mediation SDK: the SDK's central object. It holds the state the app
// helper's init, load and show calls read. No server configuration ever arrives, so the
// interstitial unit is never initialized and shows end in the show-failed callback.
package integration.ads.mediation;

import android.app.Activity;

import integration.ads.mediation.config.AppKeyResult;
import integration.ads.mediation.config.ServerConfig;
import integration.ads.mediation.logger.BaseLogger.AdPlacement;
import integration.ads.mediation.logger.IronSourceError;
import integration.ads.mediation.logger.Logger;
import integration.ads.mediation.model.Placement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager implements SessionManager.InitListener {
    private static final AdManager INSTANCE = new AdManager();

    public final Logger logger = Logger.getInstance();
    /** Cleared by the first init; later inits only add ad units. */
    public final AtomicBoolean firstInit = new AtomicBoolean(true);
    public final Set<AdType> requestedAdUnits = Collections.synchronizedSet(EnumSet.noneOf(AdType.class));
    /** The ad units the app named itself (an init with none requests them all implicitly). */
    public final Set<AdType> explicitAdUnits = Collections.synchronizedSet(EnumSet.noneOf(AdType.class));
    public final InterstitialManager interstitialManager = new InterstitialManager();
    public final BannerManager bannerManager = new BannerManager();
    public final ListenerWrapper listenerWrapper = new ListenerWrapper();

    public volatile Activity currentActivity;
    public boolean interstitialDemandOnly;
    public boolean useInterstitialManagerV2;
    /** Created once the server configuration selects it; stays null here. */
    public InterstitialManagerV2 interstitialManagerV2;
    public boolean interstitialInitRequested;
    public boolean bannerInitRequested;
    public String appKey;
    public String userId;
    public boolean shouldSendInitEvent = true;
    public int sessionDepth;
    /** A load asked for while init was running, to be answered when it ends. */
    public volatile boolean pendingInterstitialLoad;
    /** What the server sent at init; null while none has arrived. */
    public volatile ServerConfig serverConfig;

    public interface ConfigCallback {
        void onFailure(String reason);
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Records ad units requested after the first init. */
    public synchronized void initAdUnits(boolean isDemandOnly, AdType... adTypes) {
        for (AdType adType : adTypes) {
            requestedAdUnits.add(adType);
            explicitAdUnits.add(adType);
            if (adType == AdType.INTERSTITIAL) {
                interstitialInitRequested = true;
                interstitialDemandOnly |= isDemandOnly;
            } else if (adType == AdType.BANNER) {
                bannerInitRequested = true;
            }
        }
        logger.log(AdPlacement.API, "initAdUnits(demandOnly:" + isDemandOnly + ", " + requestedAdUnits + ")", 1);
    }

    /** Keeps the activity the SDK was started from. */
    public void initActivity(Activity activity) {
        currentActivity = activity;
    }

    /** A valid key is 5 to 10 letters or digits. */
    public AppKeyResult validateAppKey(String key) {
        String reason = null;
        if (key == null) {
            reason = "it's missing";
        } else if (!key.matches("[A-Za-z0-9]*")) {
            reason = "should contain only english characters and numbers";
        } else if (key.length() < 5 || key.length() > 10) {
            reason = "length should be between 5-10 characters";
        }
        if (reason == null) {
            return new AppKeyResult(true, null);
        }
        return new AppKeyResult(false, new IronSourceError(506, "Init Fail - appKey value " + key + " is not valid - " + reason));
    }

    public boolean isInterstitialInitialized() {
        return SessionManager.getInstance().getInitState() == SessionManager.InitState.INITIATED
                && interstitialInitRequested && interstitialConfig() != null;
    }

    public Placement getDefaultInterstitialPlacement() {
        ServerConfig.InterstitialConfig config = interstitialConfig();
        return config != null ? config.defaultPlacement : null;
    }

    /** No ad is ever loaded, so every show fails. */
    public void showInterstitial(String placementName) {
        logger.log(AdPlacement.API, "showInterstitial(" + placementName + ")", 1);
        listenerWrapper.onInterstitialAdShowFailed(new IronSourceError(509, "Interstitial Show Fail - No ads to show"));
    }

    /** Answers a load that was waiting for init. */
    @Override
    public void onInitFailed(String reason) {
        logger.log(AdPlacement.INTERNAL, "init failed: " + reason, 2);
        if (pendingInterstitialLoad) {
            pendingInterstitialLoad = false;
            AdListenerHolder.getInstance().onInterstitialAdLoadFailed(new IronSourceError(508, "Interstitial - init() had failed"));
        }
    }

    private ServerConfig.InterstitialConfig interstitialConfig() {
        ServerConfig config = serverConfig;
        return config != null && config.adUnits != null ? config.adUnits.interstitialConfig : null;
    }
}
