/*
 * Stand-in for the ad service: it shows no ad and only logs each call.
 */
package com.yalantis.ucrop.network;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

public class AdsClass {

    private static final String TAG = "AdsClass";

    public AdsClass(Activity activity, String placement) {
        Log.i(TAG, "created for " + placement);
    }

    public void showFbInterstitial() {
        Log.i(TAG, "showFbInterstitial: no ad");
    }

    public void loadFacebookFullscreenAds() {
        Log.i(TAG, "loadFacebookFullscreenAds: no ad");
    }

    public void loadFacebookNativeAd(LinearLayout adsLayout, boolean show) {
        Log.i(TAG, "loadFacebookNativeAd: no ad");
    }
}
