// Stand-in for the WAMS ad mediation library, which no registry serves. It serves no ads: no
// interstitial is ever shown, and there is no banner and no native ad.
package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.wamslib.interfaces.WAMSNativeListener;
import com.wamslib.manager.ProviderManager;

public class WAMS {

    private static final WAMS instance = new WAMS();

    public static WAMS getInstance() {
        return instance;
    }

    public void init(Context context, Activity activity, WAMSActivity listener) {
    }

    public void setShowLog(boolean showLog) {
    }

    public void loadInterstitialAtStart(Activity activity, WAMSActivity listener) {
    }

    public void showInterstitialAtStart(Activity activity, WAMSActivity listener, ProviderManager providerManager) {
    }

    /**
     * Returns false: no interstitial is shown, so onInterstitialClose never follows.
     */
    public boolean showInterstitial(Activity activity, String tag, WAMSActivity listener) {
        return false;
    }

    public View addBanner(Activity activity, String tag) {
        return null;
    }

    public void loadNative(WAMSNativeListener listener) {
    }

    public NativeAd getNativeAd(Context context, String tag) {
        return null;
    }

    public void finish() {
    }
}
