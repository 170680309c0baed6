// Stand-in for the WAMS ad mediation library's base activity: the callbacks its screens answer.
package com.wamslib;

import android.app.Activity;

import com.wamslib.manager.ProviderManager;

public abstract class WAMSActivity extends Activity {

    public abstract void onAppStartReady(boolean ready);

    public abstract void onAppStartLoaded(int placement, ProviderManager providerManager);

    public abstract void onAppStartAllFailed();

    public abstract void onWAMSBannerReady(String tag);

    public abstract void onInterstitialClose(String tag);

    public void onWAMSReady(boolean ready) {
    }

    public void onWAMSNativeReady(String tag) {
    }
}
