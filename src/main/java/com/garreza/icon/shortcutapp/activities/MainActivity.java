/*
 * Runs the app's home screen: three buttons open the icon screens, an optional more-apps button
 * opens a promo wall or a link, and the stored editor selections are reset to defaults. A loading
 * overlay covers the screen until either the countdown in initLoading finishes or the start
 * interstitial closes. Once the countdown has finished, showAppStart is false and a late
 * onAppStartLoaded shows nothing. WAMS callbacks fill the banner and native ad slots, and the
 * native ad is kept in a field so onResume can rebuild its view. Back goes through an exit
 * interstitial before the activity finishes.
 */
package com.garreza.icon.shortcutapp.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garreza.icon.shortcutapp.R;
import com.garreza.icon.shortcutapp.customComponents.CountDownTimer;
import com.garreza.icon.shortcutapp.customComponents.ImageStorage;
import com.garreza.icon.shortcutapp.promotion.PromoWall;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends WAMSActivity implements View.OnClickListener {

    RelativeLayout BannerHolder;

    RelativeLayout NativeHolder;
    AVLoadingIndicatorView avi;
    
    ImageView predefinedBtn, customizeBtn, randomBtn;
    ImageView moreAppsBtn;
    
    /**
     * Read from the has_more_apps resource. 0 hides the more-apps button, 1 opens PromoWall and 2
     * opens the channel link in a viewer. Any other value leaves the button visible, but tapping
     * it does nothing.
     */
    int moreAppsMode = 0;
    String channelLink = "";
    
    SharedPreferences spf;
    SharedPreferences.Editor spfEditor;
    
    ImageLoader imageLoader;
    
    NativeAd nativeAd;

    RelativeLayout loadingHolder;
    /**
     * Stays true until the countdown finishes, and onAppStartLoaded shows the start interstitial
     * only while it is true.
     */
    boolean showAppStart = true;
    CountDownTimer mCountDownTimer = null;
    /**
     * Set in onPause so that onResume resumes only a timer that was actually paused.
     */
    boolean resumeCounter = false;

    /**
     * The countdown length comes from loading_time_ms and its one-second ticks are ignored.
     * onFinish hides the spinner, blocks any later start interstitial, and fades the overlay out
     * over 500 ms. It then sets the overlay to GONE so it no longer covers the buttons.
     */
    private void initLoading() {
        showAppStart = true;
        loadingHolder = (RelativeLayout)findViewById(R.id.loading_holder);
        avi = (AVLoadingIndicatorView)findViewById(R.id.avi);
        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
        mCountDownTimer = new CountDownTimer(Integer.parseInt(getString(R.string.loading_time_ms)), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                avi.hide();
                showAppStart = false;
                loadingHolder.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingHolder.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the countdown while the activity is in the background and flags it for onResume.
        if (mCountDownTimer != null){
            mCountDownTimer.pause();
            resumeCounter = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        NativeHolder = (RelativeLayout)findViewById(R.id.main_native_ad_holder);
        BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);

        WAMS.getInstance().init(this, this, this);
       
        WAMS.getInstance().setShowLog(true);
        
        // Registers these device hashes with the ad library's AdSettings as test devices.
        List<String> testDevices = new ArrayList<>();
        testDevices.add("266aca993401e3f4264f7b40c1b0be48");
        testDevices.add("35bf8e56f311a4f08cf7fe0b7768b3e2");
        testDevices.add("974b4766442db49aa1b0d1046a7d218c");
        testDevices.add("414bcec9fd3d541cac59e1000c2723af");
        testDevices.add("c45a1ae91390dd111b66d38b67fdcd14");
        
        AdSettings.addTestDevices(testDevices);
        
        initImageLoader();
        
        moreAppsMode = Integer.parseInt(getString(R.string.has_more_apps));
        channelLink = getString(R.string.link_to_channel);
        
        predefinedBtn = (ImageView)findViewById(R.id.predefined_button);
        customizeBtn = (ImageView)findViewById(R.id.customize_button);
        randomBtn = (ImageView)findViewById(R.id.random_button);
        moreAppsBtn = (ImageView)findViewById(R.id.btn_more_apps);
        
        if (moreAppsMode == 0){
            moreAppsBtn.setVisibility(View.GONE);
        }
        
        predefinedBtn.setOnClickListener(this);
        customizeBtn.setOnClickListener(this);
        randomBtn.setOnClickListener(this);
        moreAppsBtn.setOnClickListener(this);
        
        // Uses a private preferences file named after the package, which the editor screens also
        // read through the same keys.
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEditor = spf.edit();
        
        // Resets the editor selections every time the home screen is created: background 0, frame,
        // glow and sticker 1, and shape 0. commit writes them at once, before any editor screen
        // can open.
        spfEditor.putInt(getString(R.string.SELECTED_BG_KEY), 0);
        spfEditor.putInt(getString(R.string.SELECTED_FRAME_KEY), 1);
        spfEditor.putInt(getString(R.string.SELECTED_GLOW_KEY), 1);
        spfEditor.putInt(getString(R.string.SELECTED_STICKER_KEY), 1);
        spfEditor.putInt(getString(R.string.SELECTED_SHAPE_KEY), 0);
        
        spfEditor.commit();
        
        ImageStorage.getInstance().initialize(getApplicationContext());

        // Runs last because the countdown needs the overlay and spinner views, and
        // onAppStartLoaded later uses them.
        initLoading();
    }
    
    /**
     * Sets up the ImageLoader singleton that createNativeAd uses for the ad icon. Images are
     * cached on disk, stretched to the exact view size and decoded as RGB_565, which is 2 bytes
     * per pixel instead of 4. The weak memory cache lets the garbage collector reclaim bitmaps.
     */
    private void initImageLoader(){
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheOnDisc()
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
        .defaultDisplayImageOptions(defaultOptions)
        .memoryCache(new WeakMemoryCache());

        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_more_apps:
                if (moreAppsMode == 1){
                    Intent intent = new Intent(MainActivity.this, PromoWall.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else if (moreAppsMode == 2){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Reads link_to_channel again rather than using channelLink; both hold the
                        // same resource.
                        intent.setData(Uri.parse(getString(R.string.link_to_channel)));
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (Exception ex){
                    }
                }
                break;

            case R.id.predefined_button:
                // This intent variable is declared in the first case and reused by the later
                // cases, because all cases of a switch share one scope.
                Intent intent = new Intent(MainActivity.this, PredefinedActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
                
            case R.id.customize_button:
                intent = new Intent(MainActivity.this, BackgroundActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
                
            case R.id.random_button:
                intent = new Intent(MainActivity.this, RandomActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCountDownTimer != null && resumeCounter){
            mCountDownTimer.resume();
        }
        // Rebuilds the native ad view on every resume. Until onWAMSNativeReady has stored an ad,
        // the field is null and the holder stays hidden.
        createNativeAd(nativeAd);
    }

    @Override
    public void onBackPressed() {
        // showInterstitial returns false when no ad was shown, and then WAMS and the activity
        // finish at once. Otherwise they finish in onInterstitialClose when the Exit tag comes
        // back.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Exit), this)){
            WAMS.getInstance().finish();
            finish();
        }
    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onWAMSReady(boolean ready) {

    }

    @Override
    public void onAppStartReady(boolean ready) {
        if (ready){
            WAMS.getInstance().loadInterstitialAtStart(this,this);
        }
    }

    @Override
    public void onAppStartLoaded(int i, ProviderManager providerManager) {
        // Cancelling the countdown stops onFinish from running. The overlay is then removed in
        // onInterstitialClose, when the Start tag is returned.
        if (showAppStart){
            WAMS.getInstance().showInterstitialAtStart(this,this,providerManager);
            mCountDownTimer.cancel();
            avi.hide();
        }
    }

    @Override
    public void onWAMSBannerReady(String s) {
        View bannerView = null;
        
        // A null banner leaves whatever is already in the holder.
        if ((bannerView = WAMS.getInstance().addBanner(this, getString(R.string.Banner))) != null){
            BannerHolder.removeAllViews();
            BannerHolder.addView(bannerView);
        }
    }

    @Override
    public void onWAMSNativeReady(String s) {
        nativeAd = WAMS.getInstance().getNativeAd(this, getString(R.string.Native));
        createNativeAd(nativeAd);
    }


    @Override
    public void onInterstitialClose(String tag) {
        // Tags are compared without regard to case, against the same resource strings that were
        // passed when each interstitial was requested.
        if (tag.equalsIgnoreCase(getString(R.string.Start))){
            loadingHolder.setVisibility(View.GONE);
        } else if (tag.equalsIgnoreCase(getString(R.string.Exit))){
            WAMS.getInstance().finish();
            finish();
        }
    }

    /**
     * Inflates a new ad layout on each call and replaces the holder's contents, so repeated calls
     * from onResume do not stack views.
     */
    private void createNativeAd(NativeAd nativeAd){
        if(nativeAd != null){
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout adView = (RelativeLayout) inflater.inflate(R.layout.main_native_ad, null);
            
            ImageView appIconImg = (ImageView) adView.findViewById(R.id.main_native_icon);
            try {
                // A failed icon load is only logged, and the rest of the ad is still built.
                imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), appIconImg);    
            } catch (Exception ex){
                Log.e("NATIVE_TEST", "Can not load ad icon for error: " + ex.toString());
            }

            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.main_native_title);
            String appTitle = nativeAd.getAdTitle();
            // Long titles are cut to 30 characters: a 40-character title keeps its first 27
            // characters plus "...". The call to action below is capped at 25 in the same way, as
            // 22 characters plus "...".
            if (appTitle.length() > 30){
                appTitle = appTitle.substring(0, 27) + "...";
            }
            nativeAdTitle.setText(appTitle);
            
            TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.main_native_cta_text);
            String appCallToAction = nativeAd.getAdCallToAction();
            if (appCallToAction.length() > 25){
                appCallToAction = appCallToAction.substring(0, 22) + "...";
            }
            nativeAdCallToAction.setText(appCallToAction);
            
            RelativeLayout container = (RelativeLayout)adView.findViewById(R.id.main_native_click);
            // Makes the whole container the clickable area for the ad.
            nativeAd.registerViewForInteraction(container);
            
            View adChoices = new AdChoicesView(this, nativeAd, true);
            RelativeLayout chView = (RelativeLayout)adView.findViewById(R.id.choise_holder);
            if (adChoices != null){
                chView.removeAllViews();
                chView.addView(adChoices);
            }
            
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
        } else {
            NativeHolder.setVisibility(View.GONE);
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }
}
