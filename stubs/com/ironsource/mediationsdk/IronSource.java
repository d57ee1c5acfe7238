package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Ads stand-in for the IronSource mediation SDK: no network and no ad. Loading an interstitial
 * makes one ready at once; showing a ready one opens, shows and closes it, and showing with none
 * loaded fails.
 */
public final class IronSource {
    public enum AD_UNIT { INTERSTITIAL }

    private static InterstitialListener listener;
    private static boolean loaded;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void loadInterstitial() {
        loaded = true;
        if (listener != null) {
            listener.onInterstitialAdReady();
        }
    }

    public static void showInterstitial() {
        if (listener == null) {
            return;
        }
        if (!loaded) {
            listener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        loaded = false;
        listener.onInterstitialAdOpened();
        listener.onInterstitialAdShowSucceeded();
        listener.onInterstitialAdClosed();
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
