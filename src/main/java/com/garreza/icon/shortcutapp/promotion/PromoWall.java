/*
 * Displays a wall of other apps read from remote XML, plus an optional single featured app, with
 * an ad banner and a back-button interstitial. onCreate calls initialize, which hides the list,
 * the empty message and the featured panel, and then starts DownloadCrossPromotionApps. That task
 * shows a progress dialog and has a fresh PromoWallParser fetch and parse both feeds off the main
 * thread. In onPostExecute it fills the featured panel and the recycler from the parser's fields,
 * then dismisses the dialog. Taps on a list row or on the featured button open the matching market
 * link with ACTION_VIEW. promoParser is shared between the task and the click handlers, and those
 * handlers are attached only in onPostExecute.
 */
package com.garreza.icon.shortcutapp.promotion;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garreza.icon.shortcutapp.R;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.IOException;
import java.net.MalformedURLException;

public class PromoWall extends WAMSActivity implements View.OnClickListener, PromoWallRecyclerAdapter.ListViewClickListener {
    PromoWallRecyclerAdapter promoRecyclerAdapter;
    RecyclerView promoRecycler;

    ImageView backButton;
    TextView emptyListTextView;
    PromoWallParser promoParser;
    RelativeLayout BannerHolder;

    //ONE APP
    RelativeLayout oneAppLayout;
    View oneAppView;
    ImageView onePromoGraphicImage;
    TextView oneAppTitle;
    LinearLayout oneButton;

    DisplayImageOptions options;
    /**
     * Kept so onDestroy can cancel the load and dismiss its progress dialog.
     */
    DownloadCrossPromotionApps downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_wall);

        // Views must be looked up before the task starts, because onPreExecute touches
        // emptyListTextView and promoRecycler as soon as execute is called.
        initialize();

        downloadTask = new DownloadCrossPromotionApps();
        downloadTask.execute();
    }

    @Override
    protected void onDestroy() {
        // A list still loading belongs to this screen only: its result and dialog go with it.
        downloadTask.cancel(true);
        // onPostExecute sets dialog to null after dismissing it, so this only acts on a loader
        // that is still on screen.
        if (downloadTask.dialog != null) {
            downloadTask.dialog.dismiss();
        }
        super.onDestroy();
    }

    void initialize() {
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        backButton = (ImageView) findViewById(R.id.promo_back_button);
        backButton.setOnClickListener(this);

        emptyListTextView = (TextView) findViewById(R.id.emptyListText);

        promoRecycler = (RecyclerView) findViewById(R.id.promo_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        promoRecycler.setHasFixedSize(true);
        promoRecycler.setLayoutManager(llm);
        promoRecycler.setItemAnimator(new DefaultItemAnimator());
        // The list, the empty message and the featured panel all start hidden; onPreExecute and
        // onPostExecute decide which of them appear.
        promoRecycler.setVisibility(View.GONE);
        emptyListTextView.setVisibility(View.GONE);
        //ONE APP
        oneAppLayout = (RelativeLayout) findViewById(R.id.promo_app);
        oneAppLayout.setVisibility(View.GONE);
        oneAppView = findViewById(R.id.one_app_promo_layer);
        onePromoGraphicImage = (ImageView) oneAppView.findViewById(R.id.one_app_promo_feature);
        oneAppTitle = (TextView) oneAppView.findViewById(R.id.one_app_title);
        oneButton = (LinearLayout) oneAppView.findViewById(R.id.one_app_button);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.promo_back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When showInterstitial returns false no ad is shown, so the screen closes at once.
        // Otherwise finishing waits for onInterstitialClose with the same placement string.
        if(!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
            finish();
        }
    }

    @Override
    public void onWAMSBannerReady(String bannerID) {
        View adView = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if(adView != null) {
            // Clearing the holder first keeps repeated ready callbacks from stacking banners in
            // it.
            BannerHolder.removeAllViews();
            BannerHolder.addView(adView);
        }
    }

    @Override
    public void onInterstitialClose(String interID) {
        // Only the interstitial opened for Back finishes the screen; other placements leave it
        // open.
        if(interID.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
        }
    }

    @Override
    public void onAppStartLoaded(int placement, ProviderManager manager) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    /**
     * Called by the adapter's row holder with the position of the tapped row.
     */
    @Override
    public void listViewClickListener(View v, int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // position indexes appMarketLinks, which the adapter was built from in the same order, so
        // the row and the link match.
        intent.setData(Uri.parse(promoParser.appMarketLinks.get(position)));
        Log.v("LINK_TEST", promoParser.appMarketLinks.get(position));
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAppStartReady(boolean isReady) {

    }

    /**
     * Loads the promo feeds. onPreExecute and onPostExecute run on the main thread and touch
     * views, while doInBackground only does the network parse. The Integer result is 1 when the
     * list has entries and -1 when parsing threw.
     */
    class DownloadCrossPromotionApps extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog dialog;
        /**
         * Holds a readable reason for the last failure and stays empty when everything succeeds.
         */
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v("WALL_TEST", "onPreExecute");
            emptyListTextView.setVisibility(View.GONE);
            // The list is made visible before it has an adapter; onPostExecute hides it again on
            // failure.
            promoRecycler.setVisibility(View.VISIBLE);
            dialog = new ProgressDialog(PromoWall.this, 0);
            dialog.setMessage("Loading application list...");
            // The dialog is not cancelable, so the user waits until onPostExecute or onDestroy
            // dismisses it.
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Log.v("WALL_TEST", "doInBackground");
            // A new parser for each run starts with empty lists, so entries never carry over from
            // an earlier load.
            promoParser = new PromoWallParser(PromoWall.this);
            try {
                promoParser.parseXML();
            } catch (Exception e) {
                // Prefers the exception's message, then a class label. parseXML signals an empty
                // list with a bare Exception, whose message is null and which is neither a
                // NullPointerException nor an IOException, so that case logs errorMessage:
                // Exception.
                if (e.getMessage() != null) {
                    errorMessage = e.getMessage();
                } else if (e instanceof NullPointerException) {
                    errorMessage = "NullPointerException";
                } else if (e instanceof IOException) {
                    errorMessage = "IOException";
                } else if (e instanceof MalformedURLException) {
                    errorMessage = "MalformedURLException";
                } else {
                    errorMessage = "Exception";
                }
                Log.v("WALL_TEST", "errorMessage: " + errorMessage);
                return -1;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.v("WALL_TEST", "onPostExecute");
            // Success means the parser found at least one listed app; the featured panel is
            // handled separately either way.
            if (result == 1) {
                if(promoParser != null && promoParser.oneAppExists == 1) {
                    try {
                        // Sets up the image loader with a 1048576-byte (1 MiB) LRU memory cache
                        // and with disc cache file names generated from hash codes.
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PromoWall.this)
                                .memoryCache(new LruMemoryCache(1048576))
                                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                                .build();

                        ImageLoader.getInstance().init(config);

                        // The loading drawable stands in while the graphic downloads, when its URL
                        // is empty and when loading fails.
                        options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.loading) // resource or drawable
                                .showImageForEmptyUri(R.drawable.loading) // resource or drawable
                                .showImageOnFail(R.drawable.loading) // resource or drawable
                                .cacheInMemory(true)
                                .build();

                        ImageLoader.getInstance().displayImage(promoParser.onePromoGraphic, onePromoGraphicImage, options);

                        // oneTitle is an empty string when the parser found no title attribute.
                        oneAppTitle.setText(promoParser.oneTitle);

                        // The handler reads oneMarketLink from promoParser at the moment of the
                        // tap.
                        oneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(promoParser.oneMarketLink));
                                try {
                                    startActivity(intent);
                                } catch(ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // The panel is shown only after the image, the title and the click handler
                        // are all set.
                        oneAppLayout.setVisibility(View.VISIBLE);
                    } catch(Exception e) {
                        oneAppLayout.setVisibility(View.GONE);
                    }
                }
                else {
                    oneAppLayout.setVisibility(View.GONE);
                }
                // The four parser lists are filled in lockstep, so the adapter can index all of
                // them by the same position.
                if(promoParser != null && promoParser.appCategories != null && promoParser.appTitles != null) {
                    try {
                        promoRecyclerAdapter = new PromoWallRecyclerAdapter(getApplicationContext(), PromoWall.this, promoParser.appTitles,
                                promoParser.appIconLinks, promoParser.appMarketLinks, promoParser.appCategories);
                        promoRecycler.setAdapter(promoRecyclerAdapter);
                        emptyListTextView.setVisibility(View.GONE);
                        promoRecycler.setVisibility(View.VISIBLE);
                    } catch(Exception e) {
                        if(e.getMessage() != null) {
                            errorMessage = e.getMessage();
                        } else if (e instanceof NullPointerException) {
                            errorMessage = "NullPointerException";
                        } else if(e instanceof IOException) {
                            errorMessage = "IOException";
                        } else if(e instanceof MalformedURLException) {
                            errorMessage = "MalformedURLException";
                        } else {
                            errorMessage = "Exception";
                        }
                    }
                }
            }
            else {
                Log.v("VISIBILITY_TEST", "don't show!");
                emptyListTextView.setVisibility(View.VISIBLE);
                promoRecycler.setVisibility(View.GONE);

                // A featured app can still be shown without a list.
                if(promoParser != null && promoParser.oneAppExists == 1) {
                    try {
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PromoWall.this)
                                .memoryCache(new LruMemoryCache(1048576))
                                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                                .build();

                        ImageLoader.getInstance().init(config);

                        options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.loading) // resource or drawable
                                .showImageForEmptyUri(R.drawable.loading) // resource or drawable
                                .showImageOnFail(R.drawable.loading) // resource or drawable
                                .cacheInMemory(true)
                                .build();

                        ImageLoader.getInstance().displayImage(promoParser.onePromoGraphic, onePromoGraphicImage, options);

                        oneAppTitle.setText(promoParser.oneTitle);

                        oneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(promoParser.oneMarketLink));
                                try {
                                    startActivity(intent);
                                } catch(ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        oneAppLayout.setVisibility(View.VISIBLE);
                        // When the featured app shows, it takes the place of the empty-list
                        // message.
                        emptyListTextView.setVisibility(View.GONE);
                    } catch(Exception e) {
                        oneAppLayout.setVisibility(View.GONE);
                    }
                }
                else {
                    oneAppLayout.setVisibility(View.GONE);
                }
            }
            // Dismissing only when the dialog is showing and then nulling the field tells
            // onDestroy there is nothing left to close.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }
    }
}
