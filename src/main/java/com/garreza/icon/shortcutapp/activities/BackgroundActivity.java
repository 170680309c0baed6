/*
 * Runs the background step of a layered icon editor: a two-column grid of choices beside a preview
 * built from four stacked ImageViews. Each pick writes its position into the shared ImageStorage
 * singleton and into private SharedPreferences, then only the preview's background layer is
 * redrawn from ImageStorage. Because onResume re-reads every layer from ImageStorage, picks made
 * on other screens show up when the user comes back here. The next button opens FrameActivity.
 * Leaving goes through a WAMS interstitial when one is shown, so the screen finishes either at
 * once or when that ad closes.
 */
package com.garreza.icon.shortcutapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garreza.icon.shortcutapp.R;
import com.garreza.icon.shortcutapp.adapters.GridAdapter;
import com.garreza.icon.shortcutapp.customComponents.ImageStorage;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

public class BackgroundActivity extends WAMSActivity implements View.OnClickListener,

        GridAdapter.ItemClickListener {

    /**
     * Mode code handed to GridAdapter together with the saved selection; the frame and glow
     * screens pass 3 and 4 for their sets.
     */
    private static final int MODE_BG = 1;

    SharedPreferences spf;
    SharedPreferences.Editor spfEditor;
    /**
     * Read from preferences once at creation and used only to seed the adapter's highlighted cell.
     */
    int selectedBackground;

    //views
    RelativeLayout BannerHolder;
    ImageView backBtn, nextBtn;
    TextView titleText;
    ImageView previewBackground, previewSticker, previewFrame, previewGlow;

    //Recycler
    RecyclerView bgRecycler;
    GridLayoutManager gridLayoutManager;
    GridAdapter gridAdapter;

    Typeface typeface;
    Bitmap shapeMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        initializeViews();
    }


    private void initializeViews() {
        //initialize views
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        backBtn = (ImageView) findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);
        nextBtn = (ImageView) findViewById(R.id.next_button);
        nextBtn.setOnClickListener(this);
        //title
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setTypeface(typeface);
        //preview
        previewBackground = (ImageView) findViewById(R.id.preview_background);
        previewSticker = (ImageView) findViewById(R.id.preview_sticker);
        previewFrame = (ImageView) findViewById(R.id.preview_frame);
        previewGlow = (ImageView) findViewById(R.id.preview_glow);
        //preferences
        spf = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // One editor is kept for the life of the screen and reused by every grid click to store
        // the chosen position.
        spfEditor = spf.edit();
        // With nothing stored yet the default is 0, so on first launch the adapter is given
        // position 0 as the selection.
        selectedBackground = spf.getInt(getString(R.string.SELECTED_BG_KEY), 0);
        //recycler
        bgRecycler = (RecyclerView) findViewById(R.id.background_recycler);
        gridAdapter = new GridAdapter(BackgroundActivity.this, this, MODE_BG, selectedBackground);
        bgRecycler.setAdapter(gridAdapter);
        // Vertical grid with two columns. For example, if position 0 is an ad it fills the first
        // row alone, and positions 1 and 2 share the second row.
        gridLayoutManager = new GridLayoutManager(BackgroundActivity.this, 2, GridLayoutManager.VERTICAL, false);
        // The grid has two columns. The ad takes the whole row and every other type
        // takes one cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (gridAdapter.getItemViewType(position)) {
                    case GridAdapter.VIEW_TYPE_AD:
                        // the ad spans the full row
                        return 2;

                    default:

                        return 1;

                }
            }
        });
        bgRecycler.setLayoutManager(gridLayoutManager);
        bgRecycler.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Layers are reloaded on every resume, not only at creation, so a layer changed on a later
        // screen is current here after going back.
        setImages();

        if (gridAdapter !=null){
            // The adapter's click listener and native ad are set again on each resume.
            gridAdapter.setItemClickListener(this);
            gridAdapter.loadNativeAd();
        }
    }

    private void setImages() {
        shapeMask = ImageStorage.getInstance().getShape();
        previewBackground.setImageBitmap(ImageStorage.getInstance().getImageBg());
        previewFrame.setImageBitmap(ImageStorage.getInstance().getImageFrame());
        previewSticker.setImageBitmap(ImageStorage.getInstance().getImageSticker());
        previewGlow.setImageBitmap(ImageStorage.getInstance().getImageGlow());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // The on-screen back button takes the same path as the system back key, so it too
                // may go through an interstitial.
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.next_button:
                //next page
                Intent i = new Intent(BackgroundActivity.this, FrameActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

        }
    }

    @Override
    public void listViewClickListener(View v, int position) {
        // ImageStorage is updated first so the getImageBg call at the end returns the bitmap for
        // this position.
        ImageStorage.getInstance().setImageBg(position);
        spfEditor.putInt(getString(R.string.SELECTED_BG_KEY), position);
        // commit writes synchronously, so the value is stored before the highlight moves and is
        // what initializeViews reads on the next creation.
        spfEditor.commit();
        gridAdapter.setItemSelected(position);
        previewBackground.setImageBitmap(ImageStorage.getInstance().getImageBg());
    }

    @Override
    public void onBackPressed() {
        // A false result means no ad was shown and the screen closes now; on true, closing is left
        // to onInterstitialClose with the Back action ID.
        if (!WAMS.getInstance().showInterstitial(BackgroundActivity.this, getString(R.string.Back), BackgroundActivity.this)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onWAMSBannerReady(String actionID) {
        View banner = WAMS.getInstance().addBanner(BackgroundActivity.this, getString(R.string.Banner));
        if (banner != null) {
            // Old views are cleared first so only one banner sits in the holder even if this
            // callback fires more than once.
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Only the interstitial started from onBackPressed closes the screen; closes with other
        // action IDs leave it open.
        if (actionID.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onAppStartLoaded(int reqID, ProviderManager pm) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onAppStartReady(boolean b) {

    }
}
