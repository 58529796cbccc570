/*
 * Collects static helpers for an ad mediation layer. initSdk, loadInterstitialAd and
 * showInterstitialAd check state held by the shared AdManager and SessionManager instances, then
 * either delegate to them or report failures to listeners as IronSourceError objects, many built
 * by the create*Error helpers. Per-placement frequency limits live in SharedPreferences under keys
 * from buildKey: saveCappingSettings writes the configuration, checkCapping and the is*Capped
 * wrappers read it before a show, and updateCappingCounters records each show. verifyIntegration
 * logs permissions and, through reflection, each ad network adapter's activities, services and
 * libraries. The rest are independent probes of network, telephony, permissions and GL limits,
 * plus text, hashing, easing and geometry utilities.
 */
package integration.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.Build.VERSION;
import android.provider.MediaStore.MediaColumns;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import common.support.util.LogUtils;

import http.HttpRequest;

import integration.ads.mediation.AdListenerHolder;
import integration.ads.mediation.AdManager;
import integration.ads.mediation.AdManager.ConfigCallback;
import integration.ads.mediation.AdType;
import integration.ads.mediation.AdapterData;
import integration.ads.mediation.InterstitialManager;
import integration.ads.mediation.ListenerRegistry;
import integration.ads.mediation.SessionManager;
import integration.ads.mediation.SessionManager.InitState;
import integration.ads.mediation.config.AppKeyResult;
import integration.ads.mediation.events.EventsFormatter;
import integration.ads.mediation.events.EventsManager;
import integration.ads.mediation.events.IronBeastFormatter;
import integration.ads.mediation.events.OutcomeFormatter;
import integration.ads.mediation.listeners.ISListener;
import integration.ads.mediation.logger.BaseLogger.AdPlacement;
import integration.ads.mediation.logger.IronSourceError;
import integration.ads.mediation.logger.Logger;
import integration.ads.mediation.model.CappingConfig;
import integration.ads.mediation.model.CappingType;
import integration.ads.mediation.model.Placement;
import integration.ads.mediation.utils.ActivityHolder;
import integration.ads.mediation.utils.AdRequestFactory;
import integration.ads.mediation.utils.CappingResult;
import integration.ads.mediation.verification.VerificationThread;
import integration.ads.tracking.AdEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.TimeZone;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. Despite the nonnull-by-default annotation, several methods test for a
 * null context, network or url and return a fallback.
 */
@ParametersAreNonnullByDefault
public final class AdHelper {
    /**
     * Gates logInfo, logDebug and logError; while it is false, its starting value, those three
     * methods write nothing.
     */
    public static boolean loggingEnabled = false;

    /**
     * Performs a blocking GET with 15-second connect and read timeouts and returns the body as one
     * string, or null. A 400 status is the only one that reaches the callback; other failures,
     * including other error statuses whose getInputStream throws, land in the Exception handler
     * and return null without calling it. Lines are joined with no separator, so line breaks in
     * the body are lost, and an empty body also yields null. The declared IOException comes from
     * closing the reader.
     */
    public static String fetchUrlContent(String url, ConfigCallback configCallback) throws IOException {
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader = null;
        String content;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == 400) {
                if (configCallback != null) {
                    configCallback.onFailure("Bad Request - 400");
                }
                httpURLConnection.disconnect();
                return null;
            }
            // No charset is given, so the platform default decodes the stream.
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    stringBuilder.append(readLine);
                } else {
                    break;
                }
            }
            content = stringBuilder.toString();
        } catch (Exception e) {
            // Closing here can itself throw IOException, which then escapes in place of the null
            // return.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            return null;
        } catch (Throwable throwable) {
            // Only throwables that are not Exceptions, such as Errors, reach this branch; they are
            // rethrown after cleanup.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            throw throwable;
        }
        // Reached only on success, where both the connection and the reader are non-null.
        httpURLConnection.disconnect();
        bufferedReader.close();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return content;
    }

    /**
     * Labels the active network by the first transport found in a fixed order and returns true
     * only for the vpn label, so vpn is reported only when none of the transports checked before
     * it is present. Below API 23, with no active network or with a null context, the label stays
     * empty and the result is false; exceptions are printed and likewise give false.
     */
    public static boolean isVpnConnected(Context context) {
        Network activeNetwork = getActiveNetwork(context);
        String networkType = "";
        if (VERSION.SDK_INT >= 23 && activeNetwork != null && context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                if (connectivityManager != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(1)) {
                            networkType = "wifi";
                        } else if (networkCapabilities.hasTransport(0)) {
                            networkType = "cellular";
                        } else if (networkCapabilities.hasTransport(4)) {
                            networkType = "vpn";
                        } else if (networkCapabilities.hasTransport(3)) {
                            networkType = "ethernet";
                        } else if (networkCapabilities.hasTransport(5)) {
                            networkType = "wifiAware";
                        } else if (networkCapabilities.hasTransport(6)) {
                            networkType = "lowpan";
                        } else if (networkCapabilities.hasTransport(2)) {
                            networkType = "bluetooth";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return networkType.equals("vpn");
    }

    /**
     * Records one show of the placement. With pacing enabled it stores the current time, which
     * checkCapping subtracts from the next attempt. With count capping enabled it increments the
     * show counter, and on the first show of a window, when the counter is 0, which is also what
     * checkCapping writes on reset, it stores the UTC instant at which the window ends.
     */
    public static void updateCappingCounters(Context context, String adUnit, String placementName) {
        if (AdRequestFactory.getBooleanPref(context, buildKey(adUnit, "CappingManager.IS_PACING_ENABLED", placementName), false)) {
            AdRequestFactory.saveLongPref(context, buildKey(adUnit, "CappingManager.TIME_OF_THE_PREVIOUS_SHOW", placementName), System.currentTimeMillis());
        }
        if (context.getSharedPreferences("Mediation_Shared_Preferences", 0).getBoolean(buildKey(adUnit, "CappingManager.IS_CAPPING_ENABLED", placementName), false)) {
            context.getSharedPreferences("Mediation_Shared_Preferences", 0).getInt(buildKey(adUnit, "CappingManager.MAX_NUMBER_OF_SHOWS", placementName), 0);
            String countKey = buildKey(adUnit, "CappingManager.CURRENT_NUMBER_OF_SHOWS", placementName);
            int showCount = context.getSharedPreferences("Mediation_Shared_Preferences", 0).getInt(countKey, 0);
            if (showCount == 0) {
                String typeKey = buildKey(adUnit, "CappingManager.CAPPING_TYPE", placementName);
                String defaultType = CappingType.PER_DAY.value;
                CappingType cappingType = null;
                // A missing type defaults to the per-day value; the loop maps the stored string
                // back to the enum through its value field.
                String storedType = context.getSharedPreferences("Mediation_Shared_Preferences", 0).getString(typeKey, defaultType);
                for (CappingType type : CappingType.values()) {
                    if (type.value.equals(storedType)) {
                        cappingType = type;
                        break;
                    }
                }
                // Worked example: a first show at 13:25:10 UTC stores 14:00:00.000 UTC in the
                // hourly case and 00:00:00.000 UTC of the following day in the daily case. Because
                // the choice uses ordinal(), it depends on CappingType's declaration order; any
                // other ordinal leaves the threshold at the current instant.
                Calendar threshold = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // The counter resets at the start of the next UTC day (ordinal 0) or the next hour (ordinal 1)
                int ordinal = cappingType.ordinal();
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        threshold.set(Calendar.MILLISECOND, 0);
                        threshold.set(Calendar.SECOND, 0);
                        threshold.set(Calendar.MINUTE, 0);
                        threshold.add(Calendar.HOUR_OF_DAY, 1);
                    }
                } else {
                    threshold.set(Calendar.MILLISECOND, 0);
                    threshold.set(Calendar.SECOND, 0);
                    threshold.set(Calendar.MINUTE, 0);
                    threshold.set(Calendar.HOUR_OF_DAY, 0);
                    threshold.add(Calendar.DAY_OF_YEAR, 1);
                }
                AdRequestFactory.saveLongPref(context, buildKey(adUnit, "CappingManager.CAPPING_TIME_THRESHOLD", placementName), threshold.getTimeInMillis());
            }
            // The counter is incremented on every recorded show, including the one that set the
            // threshold, so after that first show it reads 1.
            AdRequestFactory.saveIntPref(context, countKey, showCount + 1);
        }
    }

    /**
     * Holds the shared AdManager instance's monitor for the whole body, so concurrent calls run
     * one after another. Only the call that flips firstInit from true to false does the full
     * setup; every later call, or any call while firstInit is null, just asks the manager to
     * initialize the given ad units. With no ad types given, every AdType is requested and the
     * interstitial and banner flags are set, but explicitAdUnits stays empty.
     */
    public static void initSdk(Activity activity, String appKey, AdType... adTypes) {
        synchronized (AdManager.getInstance()) {
            AdManager manager = AdManager.getInstance();
		    AdPlacement adPlacement = AdPlacement.API;
            if (manager.firstInit == null || !manager.firstInit.compareAndSet(true, false)) {
                manager.initAdUnits(false, adTypes);
		        return;
            }

		    if (adTypes.length == 0) {
                for (AdType type : AdType.values()) {
                    manager.requestedAdUnits.add(type);
                }
                manager.interstitialInitRequested = true;
                manager.bannerInitRequested = true;
            } else {
                for (AdType type : adTypes) {
                    manager.requestedAdUnits.add(type);
                    manager.explicitAdUnits.add(type);
                    if (type.equals(AdType.INTERSTITIAL)) {
                        manager.interstitialInitRequested = true;
                    }
                    if (type.equals(AdType.BANNER)) {
                        manager.bannerInitRequested = true;
                    }
                    if (type.equals(AdType.REWARDED_VIDEO)) {
                    }
                }
            }
            manager.logger.log(adPlacement, "init(appKey:" + appKey + ")", 1);
		
		    // A null activity ends the call here after logging; the requested units recorded above
		    // stay in the manager.
		    if (activity == null) {
                manager.logger.log(adPlacement, "Init Fail - provided activity is null", 2);

                return;
            }

		    // The activity is stored in ActivityHolder and in the manager before the key is
		    // validated, so both are set even when validation fails.
		    ActivityHolder activityHolder = ActivityHolder.getInstance();
            activityHolder.activity = activity;
            manager.currentActivity = activity;
            manager.initActivity(activity);
            AppKeyResult appKeyResult = manager.validateAppKey(appKey);
            if (appKeyResult.valid) {
                manager.appKey = appKey;
                if (manager.shouldSendInitEvent) {
                    // The event carries one true property per explicitly passed ad type (none when
                    // the call passed no types), the incremented sessionDepth, and a Kotlin marker
                    // when that runtime is found. A JSONException stops further properties but the
                    // event is still logged, and the flag is then cleared so no second event is
                    // sent while it stays false.
                    JSONObject additionalData = AdRequestFactory.buildGeneralProperties(false);
                    try {
                        for (AdType type : adTypes) {
                            additionalData.put(type.value, true);
                        }
                        int sessionDepth = manager.sessionDepth + 1;
                        manager.sessionDepth = sessionDepth;
                        additionalData.put("sessionDepth", sessionDepth);
                        if (isKotlinAvailable()) {
                            additionalData.put("ext1", "appLanguage=Kotlin");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventsManager.getInstance().logEvent(new AdEvent(14, additionalData));
                    manager.shouldSendInitEvent = false;
                }
                // Listeners are added before SessionManager.init is called, so they are already
                // registered when that call reports its state. The interstitial manager is added
                // only when interstitials were requested and the manager exists.
                if (manager.requestedAdUnits.contains(AdType.INTERSTITIAL)) {
                    SessionManager sessionManager = SessionManager.getInstance();
                    InterstitialManager interstitialManager = manager.interstitialManager;
                    if (interstitialManager != null) {
                        sessionManager.initListeners.add(interstitialManager);
                    }
                }
                SessionManager.getInstance().initListeners.add(manager);
                SessionManager.getInstance().init(activity, appKey, manager.userId);
                return;
            }
            // On an invalid key the session is marked failed, and for requested rewarded video and
            // offerwall units their listeners are told the unit is unavailable; the offerwall call
            // also carries the validation error. Interstitials get no notice here, but a later
            // loadInterstitialAd sees INIT_FAILED and reports it.
            SessionManager.getInstance().setInitState(InitState.INIT_FAILED);
            if (manager.requestedAdUnits.contains(AdType.REWARDED_VIDEO)) {
                manager.listenerWrapper.onRewardedVideoAvailabilityChanged(false);
            }
            if (manager.requestedAdUnits.contains(AdType.OFFERWALL)) {
                manager.listenerWrapper.onOfferwallAvailable(false, appKeyResult.error);
            }
            Logger.getInstance().log(adPlacement, appKeyResult.error.toString(), 1);
        }
    }

	/**
	 * The synchronized modifier and the inner block both lock AdHelper.class, one reentrant
	 * monitor, so this check is serialized with isBannerCapped and isInterstitialCapped. A missing
	 * context, placement or availabilitySettings counts as not capped; otherwise only
	 * placementName is used, under the Interstitial unit key.
	 */
	public static synchronized CappingResult checkInterstitialCapping(Context context, Placement placement) {
		synchronized (AdHelper.class) {
			if (context == null || placement == null || placement.availabilitySettings == null) {
				return CappingResult.NOT_CAPPED;
			}
			CappingResult checkCapping = checkCapping(context, "Interstitial", placement.placementName);
			return checkCapping;
		}
	}

	/**
	 * Checks delivery, pacing and count capping in that order and returns the first limit that
	 * applies. Delivery defaults to enabled when never saved; pacing and capping default to
	 * disabled. Besides reading, it resets the show counter once the capping window has passed,
	 * which is what lets updateCappingCounters open a new window on the next show.
	 */
	public static CappingResult checkCapping(Context context, String adUnit, String placementName) {
		long currentTimeMillis = System.currentTimeMillis();
		CappingResult cappingResult = CappingResult.CAPPED_PER_DELIVERY;
		if (!AdRequestFactory.getBooleanPref(context, buildKey(adUnit, "CappingManager.IS_DELIVERY_ENABLED", placementName), true)) {
			return cappingResult;
		}
		if (context.getSharedPreferences("Mediation_Shared_Preferences", 0).getBoolean(buildKey(adUnit, "CappingManager.IS_PACING_ENABLED", placementName), false)) {
			// Pacing example: 30 seconds between shows and a previous show 20 seconds ago gives
			// 20000 < 30000, so CAPPED_PER_PACE; at 30 seconds or more the check passes. With no
			// recorded show the stored time is 0, so the gap is the whole epoch time and passes.
			if (currentTimeMillis - context.getSharedPreferences("Mediation_Shared_Preferences", 0).getLong(buildKey(adUnit, "CappingManager.TIME_OF_THE_PREVIOUS_SHOW", placementName), 0) < ((long) (context.getSharedPreferences("Mediation_Shared_Preferences", 0).getInt(buildKey(adUnit, "CappingManager.SECONDS_BETWEEN_SHOWS", placementName), 0) * 1000))) {
				return CappingResult.CAPPED_PER_PACE;
			}
		}
		if (context.getSharedPreferences("Mediation_Shared_Preferences", 0).getBoolean(buildKey(adUnit, "CappingManager.IS_CAPPING_ENABLED", placementName), false)) {
			String maxKey = buildKey(adUnit, "CappingManager.MAX_NUMBER_OF_SHOWS", placementName);
			int maxShows = context.getSharedPreferences("Mediation_Shared_Preferences", 0).getInt(maxKey, 0);
			String countKey = buildKey(adUnit, "CappingManager.CURRENT_NUMBER_OF_SHOWS", placementName);
			int showCount = context.getSharedPreferences("Mediation_Shared_Preferences", 0).getInt(countKey, 0);
			long threshold = context.getSharedPreferences("Mediation_Shared_Preferences", 0).getLong(buildKey(adUnit, "CappingManager.CAPPING_TIME_THRESHOLD", placementName), 0);
			// The threshold stays 0 until updateCappingCounters stores one, so fresh preferences
			// and the first check after a reset also land in the reset branch, which then falls
			// through to NOT_CAPPED whatever the count. Before the threshold, a count of 3 against
			// a maximum of 3 returns CAPPED_PER_COUNT, while 2 passes.
			if (currentTimeMillis >= threshold) {
				AdRequestFactory.saveIntPref(context, countKey, 0);
				AdRequestFactory.saveLongPref(context, buildKey(adUnit, "CappingManager.CAPPING_TIME_THRESHOLD", placementName), 0);
			} else if (showCount >= maxShows) {
				return CappingResult.CAPPED_PER_COUNT;
			}
		}
		return CappingResult.NOT_CAPPED;
	}

	/**
	 * Runs a load request through a fixed chain: demand-only mode, whether init requested
	 * interstitials, the session init state, and whether the server config has interstitial data.
	 * Each rejection ends in one onInterstitialAdLoadFailed call with an init error. While init is
	 * in progress and not failed, or when the V2 manager is selected but not yet created, the
	 * request is only flagged as pending and nothing is reported. Any throwable is logged and
	 * reported with code 510 and its message.
	 */
	public static void loadInterstitialAd() {
		AdManager manager = AdManager.getInstance();
		AdPlacement adPlacement = AdPlacement.API;
		manager.logger.log(adPlacement, "loadInterstitial()", 1);
		try {
			AdListenerHolder listenerHolder;
			IronSourceError createInitError;
			String adUnit = "Interstitial";
			if (manager.interstitialDemandOnly) {
				String demandOnly = "Interstitial was initialized in demand only mode. Use loadISDemandOnlyInterstitial instead";
				manager.logger.log(adPlacement, demandOnly, 3);
				listenerHolder = AdListenerHolder.getInstance();
				createInitError = createInitError(demandOnly, adUnit);
			} else if (!manager.interstitialInitRequested) {
				String notInitialized = "init() must be called before loadInterstitial()";
				manager.logger.log(adPlacement, notInitialized, 3);
				listenerHolder = AdListenerHolder.getInstance();
				createInitError = createInitError(notInitialized, adUnit);
			} else {
				InitState initState = SessionManager.getInstance().getInitState();
				if (initState == InitState.INIT_FAILED) {
					String initFailed = "init() had failed";
					manager.logger.log(adPlacement, initFailed, 3);
					listenerHolder = AdListenerHolder.getInstance();
					createInitError = createInitError(initFailed, adUnit);
				} else if (initState == InitState.INIT_IN_PROGRESS) {
					if (!SessionManager.getInstance().isInitFailed()) {
						manager.pendingInterstitialLoad = true;
						return;
					}
					String initFailed = "init() had failed";
					manager.logger.log(adPlacement, initFailed, 3);
					listenerHolder = AdListenerHolder.getInstance();
					createInitError = createInitError(initFailed, adUnit);
				} else if (manager.serverConfig != null && manager.serverConfig.adUnits != null && manager.serverConfig.adUnits.interstitialConfig != null) {
					if (!manager.useInterstitialManagerV2) {
						manager.interstitialManager.loadInterstitial();
					} else if (manager.interstitialManagerV2 != null) {
						manager.interstitialManagerV2.load();
					} else {
						manager.pendingInterstitialLoad = true;
					}
					return;
				} else {
					String noConfigurations = "No interstitial configurations found";
					manager.logger.log(adPlacement, noConfigurations, 3);
					listenerHolder = AdListenerHolder.getInstance();
					createInitError = createInitError("the server response does not contain interstitial data", adUnit);
				}
			}
			// Every rejection branch ends here; the success and pending paths return before it.
			listenerHolder.onInterstitialAdLoadFailed(createInitError);
		} catch (Throwable throwable) {
			manager.logger.logException(adPlacement, "loadInterstitial()", throwable);
			AdListenerHolder holder = AdListenerHolder.getInstance();
			IronSourceError ironSourceError = new IronSourceError(510, throwable.getMessage());
			holder.onInterstitialAdLoadFailed(ironSourceError);
		}
	}

	/**
	 * Writes a placement's capping configuration under the keys checkCapping reads. Only flags and
	 * the values of enabled features are written, so a value saved earlier, such as an old
	 * maximum, stays stored but is ignored while its flag is false. With delivery disabled, the
	 * capping and pacing flags keep their old values, which checkCapping never reaches because it
	 * returns first on delivery.
	 */
	public static void saveCappingSettings(Context context, String adUnit, String placementName, CappingConfig cappingConfig) {
		boolean deliveryEnabled = cappingConfig.deliveryEnabled;
		AdRequestFactory.saveBooleanPref(context, buildKey(adUnit, "CappingManager.IS_DELIVERY_ENABLED", placementName), deliveryEnabled);
		if (deliveryEnabled) {
			boolean cappingEnabled = cappingConfig.cappingEnabled;
			AdRequestFactory.saveBooleanPref(context, buildKey(adUnit, "CappingManager.IS_CAPPING_ENABLED", placementName), cappingEnabled);
			if (cappingEnabled) {
				AdRequestFactory.saveIntPref(context, buildKey(adUnit, "CappingManager.MAX_NUMBER_OF_SHOWS", placementName), cappingConfig.maxShows);
				AdRequestFactory.saveStringPref(context, buildKey(adUnit, "CappingManager.CAPPING_TYPE", placementName), cappingConfig.cappingType.value);
			}
			boolean pacingEnabled = cappingConfig.pacingEnabled;
			AdRequestFactory.saveBooleanPref(context, buildKey(adUnit, "CappingManager.IS_PACING_ENABLED", placementName), pacingEnabled);
			if (pacingEnabled) {
				AdRequestFactory.saveIntPref(context, buildKey(adUnit, "CappingManager.SECONDS_BETWEEN_SHOWS", placementName), cappingConfig.secondsBetweenShows);
			}
		}
	}

	/**
	 * Stores the same listener in three holders: the manager's listener wrapper, ListenerRegistry
	 * and AdListenerHolder, the last being the one loadInterstitialAd reports failures through.
	 * Only the registry write is made under a lock, the registry's own monitor.
	 */
	public static void setInterstitialListener(ISListener isListener) {
		AdManager manager = AdManager.getInstance();
		manager.logger.log(AdPlacement.API, "setInterstitialListener(ISListener)", 1);
		manager.listenerWrapper.interstitialListener = isListener;
		ListenerRegistry registry = ListenerRegistry.getInstance();
		synchronized (registry) {
			registry.listener = isListener;
		}
		AdListenerHolder.getInstance().listener = isListener;
	}

	/**
	 * Shows the default interstitial placement after checking, in order, demand-only mode,
	 * completed interstitial initialization and the presence of a default placement. Each failure
	 * goes to the listener wrapper's onInterstitialAdShowFailed, and any Exception on the way is
	 * logged and reported with code 510 and its message. Capping is not checked in this method.
	 */
	public static void showInterstitialAd() {
		AdManager manager = AdManager.getInstance();
		manager.logger.log(AdPlacement.API, "showInterstitial()", 1);
		String adUnit = "Interstitial";
		String notInitialized = "showInterstitial can't be called before the Interstitial ad unit initialization completed successfully";
		try {
			if (manager.interstitialDemandOnly) {
				String demandOnly = "Interstitial was initialized in demand only mode. Use showISDemandOnlyInterstitial instead";
				manager.logger.log(AdPlacement.API, demandOnly, 3);
				manager.listenerWrapper.onInterstitialAdShowFailed(new IronSourceError(510, demandOnly));
			} else if (!manager.isInterstitialInitialized()) {
				manager.listenerWrapper.onInterstitialAdShowFailed(createInitError(notInitialized, adUnit));
			} else {
				Placement placement = manager.getDefaultInterstitialPlacement();
				if (placement != null) {
					manager.showInterstitial(placement.placementName);
					return;
				}
				manager.listenerWrapper.onInterstitialAdShowFailed(new IronSourceError(1020, "showInterstitial error: empty default placement in response"));
			}
		} catch (Exception e) {
			manager.logger.logException(AdPlacement.API, "showInterstitial()", e);
			manager.listenerWrapper.onInterstitialAdShowFailed(new IronSourceError(510, e.getMessage()));
		}
	}

    /**
     * Logs an integration report: the two network permissions, then each listed ad network
     * adapter, then starts a VerificationThread. Missing items are logged at error level. Each
     * network's checks run inside their own try, so one failing adapter does not stop the rest of
     * the loop.
     */
    public static void verifyIntegration(Activity activity) {
        Log.i("IntegrationHelper", "Verifying Integration:");
        Log.i("IntegrationHelper", "*** Permissions ***");
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager.checkPermission("android.permission.INTERNET", activity.getPackageName()) == 0) {
            Log.i("IntegrationHelper", "android.permission.INTERNET - VERIFIED");
        } else {
            Log.e("IntegrationHelper", "android.permission.INTERNET - MISSING");
        }
        if (packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", activity.getPackageName()) == 0) {
            Log.i("IntegrationHelper", "android.permission.ACCESS_NETWORK_STATE - VERIFIED");
        } else {
            Log.e("IntegrationHelper", "android.permission.ACCESS_NETWORK_STATE - MISSING");
        }
        String[] networks = {"AdColony", "AdMob", "Amazon", "AppLovin", "Chartboost", "Facebook", "Fyber", "HyprMX", "InMobi", "SupersonicAds", "Maio", "Mintegral", "MyTarget", "Pangle", "Tapjoy", "UnityAds", "Vungle"};
        // The bound 17 must match the length of networks.
        for (int i = 0; i < 17; i++) {
            String network = networks[i];
            boolean verified;
            try {
                String networkName;
                // One entry is logged under a different display name and skips the adapter version
                // check below.
                if (network.equalsIgnoreCase("SupersonicAds")) {
                    networkName = "IronSource ";
                } else {
                    networkName = network;
                }
                Log.i("IntegrationHelper", "--------------- " + networkName + " --------------");
                // For an entry Foo this yields the fixed package prefix followed by
                // foo.FooAdapter, the lowercased name serving as subpackage; the class is then
                // loaded by reflection.
                String adapterClassName = "com.ironsource.adapters." + network.toLowerCase() + "." + network + "Adapter";
                AdapterData adapterIntegrationData = getAdapterIntegrationData(activity, adapterClassName);
                // A network passes only when its adapter loads and is compatible and then
                // activities, libraries and services all verify. Each verify call is made even
                // after an earlier one fails, so every missing item gets logged.
                if (adapterIntegrationData != null && (network.equalsIgnoreCase("SupersonicAds") || isAdapterCompatible(adapterIntegrationData))) {
                    validateSdkVersion(adapterClassName);
                    verified = verifyActivities(activity, adapterIntegrationData.activities);
                    if (!verifyExternalLibraries(adapterIntegrationData.externalLibraries)) {
                        verified = false;
                    }
                    if (!verifyServices(activity, adapterIntegrationData.services)) {
                        verified = false;
                    }
                    // The storage permission is checked only on API 18 and below, and only for
                    // adapters that declare they need it.
                    if (adapterIntegrationData.requiresWriteExternalStorage && VERSION.SDK_INT <= 18) {
                        if (activity.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", activity.getPackageName()) == 0) {
                            Log.i("IntegrationHelper", "android.permission.WRITE_EXTERNAL_STORAGE - VERIFIED");
                        } else {
                            Log.e("IntegrationHelper", "android.permission.WRITE_EXTERNAL_STORAGE - MISSING");
                            verified = false;
                        }
                    }
                } else {
                    verified = false;
                }
            } catch (Exception e) {
                Log.e("IntegrationHelper", "isAdapterValid " + network, e);
                verified = false;
            }
            String resultName = network.equalsIgnoreCase("SupersonicAds") ? "IronSource" : network;
            if (verified) {
                Log.i("IntegrationHelper", ">>>> " + resultName + " - VERIFIED");
            } else {
                Log.e("IntegrationHelper", ">>>> " + resultName + " - NOT VERIFIED");
            }
        }
        new VerificationThread(activity).start();
    }

    /**
     * Hashes the UTF-8 bytes of str to an int. Four-byte little-endian blocks are each multiplied,
     * rotated left by 15, multiplied again and XORed into the running hash, which is then rotated
     * left by 13, multiplied by 5 and offset. The one to three trailing bytes are mixed without
     * that last rotation, the byte length is XORed in, and three shift-XOR steps with two
     * multiplies spread the bits. The hash starts at 0, so results are stable across runs; the
     * empty string returns 0.
     */
    public static int murmurHash32(String str) {
        byte[] bytes;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException unused) {
            bytes = str.getBytes();
        }
        int length = bytes.length;
        int tail = 0;
        // roundedEnd is the length with its two low bits cleared: 7 bytes give 4, so one full
        // block and then a three-byte tail.
        int roundedEnd = length & ~3;
        int hash = 0;
        for (int i = 0; i < roundedEnd; i += 4) {
            // The top byte needs no 0xff mask, because shifting a sign-extended byte left by 24
            // pushes every extension bit out of the int.
            int block = (bytes[i] & 0xff | (bytes[i + 1] & 0xff) << 8 | (bytes[i + 2] & 0xff) << 16
                    | bytes[i + 3] << 24) * -862048943;
            int mixed = hash ^ (block << 15 | block >>> 17) * 461845907;
            hash = (mixed >>> 19 | mixed << 13) * 5 - 430675100;
        }
        // Mix in the remaining one to three bytes
        switch (length & 3) {
            case 3:
                tail = (bytes[roundedEnd + 2] & 0xff) << 16;
                // fall through
            case 2:
                tail |= (bytes[roundedEnd + 1] & 0xff) << 8;
                // fall through
            case 1:
                // Tail bytes are little-endian as well: with three left, the first is lowest and
                // the third highest.
                int block = (bytes[roundedEnd] & 0xff | tail) * -862048943;
                hash ^= (block >>> 17 | block << 15) * 461845907;
                break;
            default:
                break;
        }
        int finalHash = hash ^ length;
        finalHash = (finalHash ^ finalHash >>> 16) * -2048144789;
        finalHash = (finalHash ^ finalHash >>> 13) * -1028477387;
        return finalHash ^ finalHash >>> 16;
    }

    /**
     * Returns this app's own PackageInfo with no extra flags. A lookup failure is thrown unchanged
     * through rethrow, so the checked exception reaches callers without a throws clause.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Describes the active network through the older NetworkInfo API: type 0 becomes 3g, type 1
     * becomes wifi, and any other connected type keeps the platform's type name. No connectivity
     * service, no active network, a network that is not connected or an empty type name all give
     * none.
     */
    public static String getNetworkTypeName(Context context) {
        String typeName = "";
        StringBuilder stringBuilder = new StringBuilder(typeName);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                typeName = activeNetworkInfo.getTypeName();
                int type = activeNetworkInfo.getType();
                if (type == 0) {
                    typeName = "3g";
                } else if (type == 1) {
                    typeName = "wifi";
                }
                stringBuilder.append(typeName);
            }
        }
        String networkType = stringBuilder.toString();
        if (TextUtils.isEmpty(networkType)) {
            networkType = "none";
        }
        return networkType;
    }

    /**
     * Calls the adapter class's static getIntegrationData(Activity) by reflection and logs the
     * returned version. A class that cannot be found logs that the adapter is missing; any other
     * failure, such as a missing method, a wrong return type or a null result, logs the generic
     * not-verified text. Both paths return null, which verifyIntegration counts as not verified.
     */
    public static AdapterData getAdapterIntegrationData(Activity activity, String className) {
        String message = "Adapter version - NOT VERIFIED";
        try {
            AdapterData adapterData = (AdapterData) Class.forName(className).getMethod("getIntegrationData", new Class[]{Activity.class}).invoke(null, new Object[]{activity});
            Log.i("IntegrationHelper", "Adapter " + adapterData.version + " - VERIFIED");
            return adapterData;
        } catch (ClassNotFoundException e) {
            message = "Adapter - MISSING";
        } catch (Exception e) {
        }
        Log.e("IntegrationHelper", message);
        return null;
    }

    /**
     * Reads the largest texture size the GL driver reports by creating a throwaway 64x64 pbuffer
     * surface and context on the default display, making them current on the calling thread,
     * querying, then unbinding, destroying both and terminating the display. Returns 0 when no
     * config matches. The calling thread ends with no current EGL context.
     */
    @TargetApi(14)
    public static int queryMaxTextureSize() {
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLDisplay eglGetDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The version output array is required by the call, but its values are not used.
        egl10.eglInitialize(eglGetDisplay, new int[2]);
        int[] iArr = {12351, 12430, 12329, 0, 12339, 1, 12344};
        EGLConfig[] eGLConfigArr = new EGLConfig[1];
        int[] iArr2 = new int[1];
        egl10.eglChooseConfig(eglGetDisplay, iArr, eGLConfigArr, 1, iArr2);
        if (iArr2[0] == 0) {
            return 0;
        }
        EGLConfig eGLConfig = eGLConfigArr[0];
        EGLSurface eGLSurface = egl10.eglCreatePbufferSurface(eglGetDisplay, eGLConfig, new int[]{EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE});
        EGLContext eGLContext = egl10.eglCreateContext(eglGetDisplay, eGLConfig, EGL10.EGL_NO_CONTEXT, new int[]{12440, 1, EGL10.EGL_NONE});
        egl10.eglMakeCurrent(eglGetDisplay, eGLSurface, eGLSurface, eGLContext);
        int[] iArr3 = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, iArr3, 0);
        egl10.eglMakeCurrent(eglGetDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl10.eglDestroySurface(eglGetDisplay, eGLSurface);
        egl10.eglDestroyContext(eglGetDisplay, eGLContext);
        egl10.eglTerminate(eglGetDisplay);
        return iArr3[0];
    }

    @TargetApi(17)
    public static int queryMaxTextureSizeEgl14() {
        android.opengl.EGLDisplay eglGetDisplay = EGL14.eglGetDisplay(0);
        int[] version = new int[2];
        EGL14.eglInitialize(eglGetDisplay, version, 0, version, 1);
        int[] iArr = new int[9];
        iArr[0] = 12351;
        iArr[1] = 12430;
        iArr[2] = 12329;
        iArr[3] = 0;
        iArr[4] = 12352;
        iArr[5] = 4;
        iArr[6] = 12339;
        iArr[7] = 1;
        iArr[8] = 12344;
        android.opengl.EGLConfig[] eGLConfigArr = new android.opengl.EGLConfig[1];
        int[] iArr2 = new int[1];
        EGL14.eglChooseConfig(eglGetDisplay, iArr, 0, eGLConfigArr, 0, 1, iArr2, 0);
        if (iArr2[0] == 0) {
            return 0;
        }
        android.opengl.EGLConfig eGLConfig = eGLConfigArr[0];
        android.opengl.EGLSurface eglCreatePbufferSurface = EGL14.eglCreatePbufferSurface(eglGetDisplay, eGLConfig, new int[]{EGL14.EGL_WIDTH, 64, EGL14.EGL_HEIGHT, 64, EGL14.EGL_NONE}, 0);
        android.opengl.EGLContext eglCreateContext = EGL14.eglCreateContext(eglGetDisplay, eGLConfig, EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglGetDisplay, eglCreatePbufferSurface, eglCreatePbufferSurface, eglCreateContext);
        int[] iArr3 = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, iArr3, 0);
        EGL14.eglMakeCurrent(eglGetDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglGetDisplay, eglCreatePbufferSurface);
        EGL14.eglDestroyContext(eglGetDisplay, eglCreateContext);
        EGL14.eglTerminate(eglGetDisplay);
        return iArr3[0];
    }

    @SuppressLint({"MissingPermission"})
    public static JSONObject getNetworkDetails(Context context, Network network) {
        if (context == null) {
            return new JSONObject();
        }
        JSONObject jSONObject = new JSONObject();
        if (VERSION.SDK_INT >= 23 && network != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                if (connectivityManager != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        jSONObject.put("networkCapabilities", networkCapabilities.toString());
                        jSONObject.put("downloadSpeed", networkCapabilities.getLinkDownstreamBandwidthKbps());
                        jSONObject.put("uploadSpeed", networkCapabilities.getLinkUpstreamBandwidthKbps());
                        jSONObject.put("hasVPN", isVpnConnected(context));
                    }
                }
                if (getConnectionType(network, context).equals("3g")) {
                    jSONObject.put("cellularNetworkType", getCellularNetworkType(context));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jSONObject;
    }

    /**
     * Scales sizes given for a 1080x1920 reference screen to the real display: on a 720x1280
     * screen, 540 by 960 becomes 360 by 640. Width and height scale separately with integer
     * division, so results truncate and follow the screen's aspect ratio.
     */
    public static LinearLayout.LayoutParams createLinearLayoutParams(Context context, int width, int height) {
        return new LinearLayout.LayoutParams((context.getResources().getDisplayMetrics().widthPixels * width) / 1080, (context.getResources().getDisplayMetrics().heightPixels * height) / 1920);
    }

    /**
     * Same scaling as createLinearLayoutParams, producing RelativeLayout parameters.
     */
    public static RelativeLayout.LayoutParams createRelativeLayoutParams(Context context, int width, int height) {
        return new RelativeLayout.LayoutParams((context.getResources().getDisplayMetrics().widthPixels * width) / 1080, (context.getResources().getDisplayMetrics().heightPixels * height) / 1920);
    }

    /**
     * Reports Granted or Rejected per permission from the flags the package manager returns for
     * this app's manifest requests. An empty array reports every requested permission; otherwise
     * only the named ones, with notFoundInManifest for names the manifest does not request. Any
     * exception, including one from a null permissions array, is printed and the object built so
     * far is returned.
     */
    public static JSONObject getPermissionsStatus(Context context, JSONArray jSONArray) {
        JSONObject jSONObject = new JSONObject();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 4096);
            String state;
            int i = 0;
            if (jSONArray.length() == 0) {
                while (i < packageInfo.requestedPermissions.length) {
                    state = "Rejected";
                    // The code reads bit value 2 of the matching flags entry as granted;
                    // requestedPermissions and requestedPermissionsFlags are indexed together.
                    if ((packageInfo.requestedPermissionsFlags[i] & 2) != 0) {
                        state = "Granted";
                    }
                    jSONObject.put(packageInfo.requestedPermissions[i], state);
                    i++;
                }
            } else {
                // indexOf compares with equals, so a name must match the manifest text exactly,
                // case included.
                List asList = Arrays.asList(packageInfo.requestedPermissions);
                for (i = 0; i < jSONArray.length(); i++) {
                    String string = jSONArray.getString(i);
                    int indexOf = asList.indexOf(string);
                    if (indexOf != -1) {
                        state = "Rejected";
                        if ((packageInfo.requestedPermissionsFlags[indexOf] & 2) != 0) {
                            state = "Granted";
                        }
                        jSONObject.put(string, state);
                    } else {
                        jSONObject.put(string, "notFoundInManifest");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * Returns the platform phone type, or -1 when the call throws; a missing telephony service
     * also ends here, through the exception it causes.
     */
    public static int getPhoneType(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getPhoneType();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Looks up any installed package by name; a failed lookup gives an empty string, while a
     * package with no versionName gives null.
     */
    public static String getAppVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Empty string when telephony is unavailable or the call throws.
     */
    public static String getSimOperator(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager != null) {
                return telephonyManager.getSimOperator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

	public static void logInfo(String tag, String message) {
		if (loggingEnabled) {
			Log.i(tag, message);
		}
	}

    /**
     * Returns true when no activities are listed. Otherwise each name must load as a class and
     * resolve through the package manager to a declared activity; every entry is checked and
     * logged even after a failure, and the result is true only if all pass.
     */
    public static boolean verifyActivities(Activity activity, String[] classNames) {
        if (classNames == null) {
            return true;
        }
        Log.i("IntegrationHelper", "*** Activities ***");
        boolean verifyActivity = true;
        for (String className : classNames) {
            try {
                Class cls = Class.forName(className);
                Intent intent = new Intent(activity, cls);
                if (activity.getPackageManager().queryIntentActivities(intent, 65536).size() > 0) {
                    Log.i("IntegrationHelper", className + " - VERIFIED");
                } else {
                    verifyActivity = false;
                    Log.e("IntegrationHelper", className + " - MISSING");
                }
            } catch (ClassNotFoundException e) {
                verifyActivity = false;
                Log.e("IntegrationHelper", className + " - MISSING");
            }
        }
        return verifyActivity;
    }

    /**
     * Accepts adapter versions by string prefix, so any version text beginning with 4.1 or 4.3
     * passes, such as 4.1.2 or 4.3.0; anything else logs an incompatibility message and returns
     * false.
     */
    public static boolean isAdapterCompatible(AdapterData adapterData) {
        if (adapterData.version.startsWith("4.1") || adapterData.version.startsWith("4.3")) {
            Log.i("IntegrationHelper", "Adapter - VERIFIED");
            return true;
        }
        AdRequestFactory.getSdkVersion();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(adapterData.name);
        stringBuilder.append(" adapter ");
        stringBuilder.append(adapterData.version);
        stringBuilder.append(" is incompatible");
        stringBuilder.append(" with SDK version ");
        stringBuilder.append("6.17.0");
        stringBuilder.append(", please update your adapter to version ");
        stringBuilder.append("4.1.*");
        Log.e("IntegrationHelper", stringBuilder.toString());
        return false;
    }

    /**
     * Any result other than NOT_CAPPED counts, so disabled delivery, pacing and count limits all
     * give true. Locks AdHelper.class like checkInterstitialCapping.
     */
    public static synchronized boolean isBannerCapped(Context context, String placementName) {
        boolean capped;
        synchronized (AdHelper.class) {
            capped = checkCapping(context, "Banner", placementName) != CappingResult.NOT_CAPPED;
        }
        return capped;
    }

    /**
     * Each pair holds a class name to load and a display name for the log; a library counts as
     * present when its class loads. Null means nothing to check and returns true, and every pair
     * is checked before the result is returned.
     */
    public static boolean verifyExternalLibraries(ArrayList<Pair<String, String>> libraries) {
        if (libraries == null) {
            return true;
        }
        Log.i("IntegrationHelper", "*** External Libraries ***");
        boolean verifyLibrary = true;
        for (Pair<String, String> pair : libraries) {
            try {
                Class.forName(pair.first);
                Log.i("IntegrationHelper", pair.second + " - VERIFIED");
            } catch (ClassNotFoundException unused) {
                verifyLibrary = false;
                Log.e("IntegrationHelper", pair.second + " - MISSING");
            }
        }
        return verifyLibrary;
    }

    /**
     * Same as isBannerCapped under the Interstitial unit key, the key checkInterstitialCapping
     * also uses, so both read the same counters.
     */
    public static synchronized boolean isInterstitialCapped(Context context, String placementName) {
        boolean capped;
        synchronized (AdHelper.class) {
            capped = checkCapping(context, "Interstitial", placementName) != CappingResult.NOT_CAPPED;
        }
        return capped;
    }

    /**
     * Detects the Kotlin runtime by loading one of its classes; catching Throwable turns linkage
     * errors into false as well. initSdk uses the result to tag its init event.
     */
    public static boolean isKotlinAvailable() {
        try {
            Class.forName("kotlin.jvm.internal.Intrinsics");
            return true;
        } catch (Throwable unused) {
            Log.d("ApplicationContext", "Kotlin Intrinsics not found");
            return false;
        }
    }

    /**
     * Same pattern as verifyActivities, resolving each class as a declared service instead of an
     * activity.
     */
    public static boolean verifyServices(Activity activity, String[] classNames) {
        if (classNames == null) {
            return true;
        }
        PackageManager packageManager = activity.getPackageManager();
        Log.i("IntegrationHelper", "*** Services ***");
        boolean verifyService = true;
        for (String className : classNames) {
            try {
                Class cls = Class.forName(className);
                Intent intent = new Intent(activity, cls);
                if (packageManager.queryIntentServices(intent, 65536).size() > 0) {
                    Log.i("IntegrationHelper", className + " - VERIFIED");
                } else {
                    verifyService = false;
                    Log.e("IntegrationHelper", className + " - MISSING");
                }
            } catch (ClassNotFoundException e) {
                verifyService = false;
                Log.e("IntegrationHelper", className + " - MISSING");
            }
        }
        return verifyService;
    }

    /**
     * True for the exact key do_not_sell with any non-empty value, whatever the value says:
     * ("do_not_sell", "false") returns true, while an empty value returns false. Key matching is
     * case-sensitive.
     */
    public static boolean isDoNotSell(String key, String value) {
        return key.equals("do_not_sell") && value.length() > 0;
    }

	/**
	 * Throws IllegalArgumentException rather than NullPointerException, with the given message.
	 */
	public static void requireNonNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Opens the URL with a VIEW intent through the given context. A null URL becomes an exception,
	 * and that or any failure from startActivity, such as no app handling the intent, reaches the
	 * caller unchanged through rethrow, with no throws clause.
	 */
	public static void openUrl(Context context, String url) {
		try {
			if (url != null) {
				context.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse(url)));
			} else {
				throw new Exception("url is null");
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public static void logOmidError(String message, Exception e) {
		Log.e("OMIDLIB", message, e);
	}

	/**
	 * @return {@code true} if {@code method} permits a request body, {@code false} otherwise.
	 */
	public static boolean permitsRequestBody(String method) {
		// Matching is case-sensitive here and in requiresRequestBody, so a lowercase post is not
		// recognized.
		return requiresRequestBody(method)
				|| method.equals("OPTIONS")
				|| method.equals("DELETE")
				|| method.equals("PROPFIND")
				|| method.equals("MKCOL")
				|| method.equals("LOCK");
	}

	/**
	 * Returns the path of {@code request}, followed by its query if there is one.
	 */
	public static String getRequestTarget(HttpRequest request) {
		// A null query gives the bare path; an empty query string still appends the question mark,
		// so path /a with it gives /a?.
		String result = request.path();
		String query = request.query();
		return query != null ? result + '?' + query : result;
	}

	public static IronSourceError createGenericError(String message) {
		// Null or empty messages get the default text. Code 510 is the same one the load and show
		// paths use for unexpected failures.
		if (TextUtils.isEmpty(message)) {
			message = "An error occurred";
		}
		return new IronSourceError(510, message);
	}

	/**
	 * @return {@code true} if {@code method} requires a request body, {@code false} if it doesn't.
	 */
	public static boolean requiresRequestBody(String method) {
		return method.equals("POST")
				|| method.equals("PUT")
				|| method.equals("PATCH")
				|| method.equals("PROPPATCH")
				|| method.equals("REPORT");
	}

	public static IronSourceError createInitError(String reason, String adType) {
		// Prefixes the ad type: ("init() had failed", "Interstitial") gives "Interstitial - init()
		// had failed", and an empty reason gives the unknown-error wording. Every error built here
		// carries code 508.
		String detailedInitError = TextUtils.isEmpty(reason) ? adType + " init failed due to an unknown error" : adType + " - " + reason;
		return new IronSourceError(508, detailedInitError);
	}

	public static IronSourceError createInvalidValueError(String key, String value, String reason) {
		// Example: key userId, value x and an empty reason give "Init Fail - userId value x is not
		// valid"; a non-empty reason is appended after a dash. Code 506.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Init Fail - ");
		stringBuilder.append(key);
		stringBuilder.append(" value ");
		stringBuilder.append(value);
		stringBuilder.append(" is not valid");
		if (!TextUtils.isEmpty(reason)) {
			stringBuilder.append(" - ");
			stringBuilder.append(reason);
		}
		return new IronSourceError(506, stringBuilder.toString());
	}

	public static IronSourceError createLoadError(String reason) {
		String loadError;
		if (TextUtils.isEmpty(reason)) {
			loadError = "Load failed due to an unknown error";
		} else {
			loadError = "Load failed - " + reason;
		}
		return new IronSourceError(510, loadError);
	}

	/**
	 * Takes interleaved x,y pairs, as produced by rectToPoints, rounds each coordinate to one
	 * decimal place and returns the smallest rectangle containing them. Example: {1.04, 2.0, 3.0,
	 * 0.56} rounds to (1.0, 2.0) and (3.0, 0.6), giving left 1.0, top 0.6, right 3.0, bottom 2.0.
	 * A trailing unpaired value is ignored.
	 */
	public static RectF computeBounds(float[] p) {
		RectF bounds = new RectF(Float.POSITIVE_INFINITY,
				Float.POSITIVE_INFINITY,
				Float.NEGATIVE_INFINITY,
				Float.NEGATIVE_INFINITY
		);

		for (int i = 1; i < p.length; i += 2) {
			float x = Math.round(p[i - 1] * 10) / 10.0f; /* relax boundaries to 1 decimal place */
			float y = Math.round(p[i] * 10) / 10.0f;

			bounds.left = x < bounds.left ? x : bounds.left;
			bounds.top = y < bounds.top ? y : bounds.top;
			bounds.right = x > bounds.right ? x : bounds.right;
			bounds.bottom = y > bounds.bottom ? y : bounds.bottom;
		}

		// With no points the infinite start values survive; since each pair is then reversed,
		// sort() swaps them, so an empty input yields left and top at negative infinity and right
		// and bottom at positive infinity.
		bounds.sort();
		return bounds;
	}

	public static IronSourceError createNoAdsError(String adType) {
		return new IronSourceError(509, adType + " Show Fail - No ads to show");
	}

	public static IronSourceError createInstanceNotFoundError(String adType) {
		return new IronSourceError(527, adType + " The requested instance does not exist");
	}

	public static void validateSdkVersion(String adapterClassName) {
		// Only logs the version string from the adapter's static getAdapterSDKVersion; any
		// reflection failure, including a missing method, logs a warning. Nothing is compared or
		// returned, so it never changes a verification result.
		try {
			String sdkVersion = (String) Class.forName(adapterClassName).getMethod("getAdapterSDKVersion").invoke(null);
			Log.i("IntegrationHelper", "SDK Version - " + sdkVersion);
		} catch (Exception unused) {
			Log.w("validateSDKVersion", "Unable to get SDK version");
		}
	}

	public static IronSourceError createShowFailError(String adType, String reason) {
		// Shares code 509 with createNoAdsError: ("Banner", "x") gives "Banner Show Fail - x".
		return new IronSourceError(509, adType + " Show Fail - " + reason);
	}

	/**
	 * Computes base to the power exponent modulo 1073807359 by repeated squaring. Example:
	 * modPow(3, 5) squares 3 to 9, then 9 to 81, and returns 81 * 3 = 243. base should already be
	 * below the modulus, so that base * base stays under about 1.16e18, inside the long range.
	 * exponent == 1 returns base unreduced.
	 */
	public static long modPow(long base, int exponent) {
		if (exponent == 0) {
			return 1;
		}
		if (exponent == 1) {
			return base;
		}
		// Both branches square the base and halve the exponent with floor division; an odd
		// exponent multiplies in one extra base. Example: modPow(2, 3) calls modPow(4, 1), which
		// returns 4, then gives 4 * 2 = 8.
		if (exponent % 2 == 0) {
			return modPow((base * base) % 1073807359L, exponent / 2) % 1073807359L;
		}
		return (modPow((base * base) % 1073807359L, exponent / 2) % 1073807359L * base) % 1073807359L;
	}

	public static String buildKey(String adUnit, String key, String placementName) {
		// Joins unit, setting and placement with underscores: ("Interstitial",
		// "CappingManager.IS_PACING_ENABLED", "Home") gives
		// "Interstitial_CappingManager.IS_PACING_ENABLED_Home". All capping reads and writes here
		// go through it, giving each placement of each unit its own settings.
		return adUnit + "_" + key + "_" + placementName;
	}

	/**
	 * Joins count consecutive words, starting at index start, with single spaces. Example:
	 * ({"a","b","c","d"}, 1, 2) gives "b c". Logs and returns "" when the array is too short to
	 * hold them.
	 */
	public static String buildShingle(String[] words, int start, int count) {
		if (words.length < start + count) {
			LogUtils.log("Unable to construct shingle");
			return "";
		}

		StringBuilder builder = new StringBuilder();
		for (int i = start; i < start + count - 1; i++) {
			builder.append(words[i]);
			builder.append(' ');
		}
		// The last word is appended outside the loop so no trailing space is left.
		builder.append(words[start + count - 1]);
		return builder.toString();
	}

	public static void logDebug(String tag, String message) {
		if (loggingEnabled) {
			Log.d(tag, message);
		}
	}

	/**
	 * Maintains pq as a bounded top list whose order comes from TopKEntry. Once pq holds
	 * iterations entries, a candidate is rejected early if the head has a higher frequency or a
	 * higher hash. A candidate equal to a queued entry, by TopKEntry's equals, is skipped.
	 * Otherwise it is added, and if that leaves more than iterations entries the head is polled.
	 */
	public static void addToTopQueue(int iterations, long shingle, String text, int frequency, PriorityQueue<TopKEntry> pq) {
		TopKEntry entry = new TopKEntry(shingle, text, frequency);

		if (pq.size() == iterations) {
			if (pq.peek().frequency > entry.frequency || pq.peek().hash > entry.hash) {
				return;
			}
		}

		if (pq.contains(entry)) {
			return;
		}

		pq.add(entry);
		if (pq.size() > iterations) {
			pq.poll();
		}
	}

	/**
	 * Returns a short reason the view cannot be seen, or null when it is VISIBLE with non-zero
	 * alpha. Detachment is tested first and only on API 19 and up. Only the view's own flag and
	 * alpha are read, not its ancestors', so a visible view at alpha 0.5 returns null.
	 */
	public static String getViewVisibilityReason(View view) {
		if (VERSION.SDK_INT >= 19 && !view.isAttachedToWindow()) {
			return "notAttached";
		}

		switch (view.getVisibility()) {
			case View.VISIBLE:
				if (view.getAlpha() == 0) {
					return "viewAlphaZero";
				}
				return null;
			case View.INVISIBLE:
				return "viewInvisible";
			case View.GONE:
				return "viewGone";
			default:
				return "viewNotVisible";
		}
	}

	public static long hashShingles(String[] shingle, int shingleSize) {
		// Combines the murmurHash32 values of the first shingleSize strings as a polynomial modulo
		// 1073807359 with multiplier 16785407: for two words the result is (t0 * 16785407 + t1)
		// mod 1073807359, each t being the word hash plus Integer.MAX_VALUE, reduced. shingleSize
		// must not exceed the array length. Intermediates stay below about 1.8e16, well inside
		// long.
		long h = (((long) murmurHash32(shingle[0])) + Integer.MAX_VALUE) % 1073807359L;
		for (int i = 1; i < shingleSize; i++) {
			long shifted = h * 16785407L % 1073807359L;
			h = ((((long) murmurHash32(shingle[i])) + Integer.MAX_VALUE) % 1073807359L + shifted) % 1073807359L;
		}

		return h;
	}

	public static void logError(String tag, String message) {
		if (loggingEnabled) {
			Log.e(tag, message);
		}
	}

	public static float easeInOutCubic(float time, float startValue, float changeValue, float duration) {
		// Cubic ease-in-out: as time runs from 0 to duration, the result goes from startValue to
		// startValue + changeValue, speeding up in the first half and slowing in the second.
		// Example with start 0, change 100, duration 1: time 0.25 scales to 0.5 and gives 6.25;
		// time 0.5 scales to 1, takes the second branch and gives 50; time 1 gives 100.
		time /= duration / 2f;

		if (time < 1) {
			return (changeValue / 2) * time * time * time + startValue;
		}

		time -= 2;
		return (changeValue / 2) * (time * time * time + 2) + startValue;
	}

	public static String[] splitWords(String text, boolean keepApostrophes) {
		// Splits text by Unicode code point: runs of letters, digits and combining marks form
		// words, each CJK, kana or hangul letter becomes a word of its own, and everything else
		// separates words. With keepApostrophes an ASCII apostrophe starts or continues a word.
		// Example: "it's 日本" gives it's, 日, 本 with keepApostrophes and it, s, 日, 本 without. Null
		// text returns null; text with no word characters gives an empty array.
		if (text == null) {
			return null;
		}

		ArrayList<String> wordList = new ArrayList<>();
		char[] chars = text.toCharArray();

		int i = 0;
		int startWord = 0;
		int codePoint;
		int inWord = 0;

		// i counts UTF-16 units and advances by the code point's width, so a surrogate pair is
		// read and copied as one character.
		while (i < text.length()) {
			codePoint = Character.codePointAt(chars, i);
			int delta = Character.charCount(codePoint);

			boolean ideographic = false;
			if (Character.isLetter(codePoint)) {
				Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
				ideographic = block == Character.UnicodeBlock.BOPOMOFO
						|| block == Character.UnicodeBlock.BOPOMOFO_EXTENDED
						|| block == Character.UnicodeBlock.CJK_COMPATIBILITY
						|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
						|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
						|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
						|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
						|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
						|| block == Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS
						|| block == Character.UnicodeBlock.HANGUL_JAMO
						|| block == Character.UnicodeBlock.HANGUL_SYLLABLES
						|| block == Character.UnicodeBlock.HIRAGANA
						|| block == Character.UnicodeBlock.KATAKANA
						|| block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS
						// halfwidth katakana and hangul
						|| (codePoint >= 65382 && codePoint <= 65437)
						|| (codePoint >= 65441 && codePoint <= 65500);
			}
			if (ideographic) {
				// A pending word is flushed before the ideographic character so the two never
				// merge: ab日 gives ab and 日.
				if (inWord != 0) {
					wordList.add(new String(chars, startWord, i - startWord));
				}

				// For ideographic languages, add each character as a shingle
				wordList.add(new String(chars, i, delta));
				inWord = 0;
			} else if (Character.isLetterOrDigit(codePoint)
					|| Character.getType(codePoint) == Character.NON_SPACING_MARK
					|| Character.getType(codePoint) == Character.COMBINING_SPACING_MARK) {
				if (inWord == 0) {
					startWord = i;
				}
				inWord = 1;
			} else {
				if (keepApostrophes
						&& (Character.charCount(codePoint) == 1 && Character.toChars(codePoint)[0] == '\'')) {
					if (inWord == 0) {
						startWord = i;
					}
					inWord = 1;
					i += delta;
					continue;
				}

				if (inWord != 0) {
					wordList.add(new String(chars, startWord, i - startWord));
					inWord = 0;
				}
			}

			i += delta;
		}

		// Flushes a word that runs to the end of the text.
		if (inWord != 0) {
			wordList.add(new String(chars, startWord, i - startWord));
		}

		return wordList.toArray(new String[wordList.size()]);
	}

	@SuppressLint({"MissingPermission"})
	public static Network getActiveNetwork(Context context) {
		// Null for a null context, below API 23 or without a connectivity service; otherwise
		// whatever the platform reports as active, which may itself be null.
		if (context == null) {
			return null;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		if (VERSION.SDK_INT >= 23 && connectivityManager != null) {
			return connectivityManager.getActiveNetwork();
		}
		return null;
	}

	public static int getCellularNetworkType(Context context) {
		// Falls back to 0 when telephony is missing or the call throws.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
			if (telephonyManager != null) {
				return telephonyManager.getNetworkType();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static float[] getCenter(RectF rect) {
		return new float[]{rect.centerX(), rect.centerY()};
	}

	@SuppressLint({"MissingPermission"})
	public static String getConnectionType(Network network, Context context) {
		// Classifies network as wifi or 3g from its transports, testing wifi first. Other
		// transports, API below 21 or unavailable capabilities fall back to getNetworkTypeName,
		// which describes the active network rather than the argument. A null context, null
		// network, missing service or exception give none.
		if (context == null) {
			return "none";
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		String connectionType = "none";
		if (network != null && connectivityManager != null) {
			try {
				if (VERSION.SDK_INT < 21) {
					connectionType = getNetworkTypeName(context);
				} else {
					NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
					if (networkCapabilities == null) {
						return getNetworkTypeName(context);
					}

					if (networkCapabilities.hasTransport(1)) {
						connectionType = "wifi";
					} else if (networkCapabilities.hasTransport(0)) {
						connectionType = "3g";
					} else {
						connectionType = getNetworkTypeName(context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return connectionType;
	}

	public static String getNetworkConnectionType(Context context) {
		// On API 23 and up it goes through getActiveNetwork and getConnectionType; older releases
		// use getNetworkTypeName directly, since getActiveNetwork returns null there.
		if (VERSION.SDK_INT >= 23) {
			return getConnectionType(getActiveNetwork(context), context);
		}

		return getNetworkTypeName(context);
	}

	public static float[] rectToPoints(RectF rect) {
		// Lists the four corners as interleaved x,y pairs, from left-top to right-top,
		// right-bottom and left-bottom; computeBounds accepts this layout.
		return new float[]{
				rect.left, rect.top,
				rect.right, rect.top,
				rect.right, rect.bottom,
				rect.left, rect.bottom
		};
	}

	/**
	 * Get the value of the data column for this Uri. This is useful for
	 * MediaStore Uris, and other file-based ContentProviders.
	 *
	 * @param context       The context.
	 * @param uri           The Uri to query.
	 * @param selection     (Optional) Filter used in the query.
	 * @param selectionArgs (Optional) Selection arguments used in the query.
	 * @return The value of the _data column, which is typically a file path.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

		Cursor cursor = null;
		String column = MediaColumns.DATA;
		String[] projection = {
				column
		};

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
					null);
			// Only the first row is read; a null cursor or one with no rows gives null.
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} catch (IllegalArgumentException ex) {
			// IllegalArgumentException, including from getColumnIndexOrThrow when the column is
			// absent, is logged and yields null. The finally block closes the cursor on every
			// path, the early return included.
			Log.i("FileUtils",
					String.format(Locale.getDefault(), "getDataColumn: _data - [%s]", ex.getMessage()));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}


	public static EventsFormatter createEventsFormatter(String format, int adUnit) {
		// Picks a formatter by name first, then by adUnit: "ironbeast" and "outcome" choose
		// directly, and any other name, null included, falls back to IronBeastFormatter for adUnit
		// 2 and OutcomeFormatter for adUnit 3. Example: (null, 3) gives an OutcomeFormatter. Every
		// other combination is logged and returns null.
		if ("ironbeast".equals(format)) {
			return new IronBeastFormatter(adUnit);
		} else if ("outcome".equals(format)) {
			return new OutcomeFormatter(adUnit);
		} else {
			if (adUnit == 2) {
				return new IronBeastFormatter(adUnit);
			} else if (adUnit == 3) {
				return new OutcomeFormatter(adUnit);
			}
		}

		Logger.getInstance().log(AdPlacement.NATIVE, "EventsFormatterFactory failed to instantiate a formatter (type: " + format + ", adUnit: " + adUnit + ")", 2);
		return null;
	}

	public static String getInstallerPackageName(Context context) {
		// Empty string when the platform reports no installer or the lookup throws.
		String installer = null;
		try {
			installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		} catch (Throwable unused) {
		}
		return TextUtils.isEmpty(installer) ? "" : installer;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as is, and
		// callers let T infer as RuntimeException, which spares them a throws clause. The method
		// never returns; its RuntimeException return type only lets callers write throw rethrow(e)
		// to end a path for the compiler.
		throw (T) thrown;
	}
}
