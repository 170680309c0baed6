/*
 * Runs the frame step of the icon editor, shown after the background step and leading to
 * StickerActivity. A two-column grid lists frame choices next to a preview of four stacked layers
 * read from the shared ImageStorage singleton. Picking a cell stores its position both in
 * ImageStorage and in private SharedPreferences, moves the grid highlight and redraws just the
 * frame layer. Every resume redraws all four layers, so edits made on later screens appear on
 * return. Back navigation may first show a WAMS interstitial, and the screen then finishes only
 * when that ad closes.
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

public class FrameActivity extends WAMSActivity implements View.OnClickListener,
        GridAdapter.ItemClickListener {

    /**
     * Tells GridAdapter to build the frame set rather than the background (1) or glow (4) set.
     */
    private static final int MODE_FRAME = 3;

    SharedPreferences spf;
    SharedPreferences.Editor spfEditor;
    /**
     * Saved frame position, read once in initializeViews and passed to the adapter as its initial
     * selection.
     */
    int selectedFrame;

    //views
    RelativeLayout BannerHolder;
    ImageView backBtn, nextBtn;
    TextView titleText;
    ImageView previewBackground, previewSticker, previewFrame, previewGlow;

    //Recycler
    RecyclerView frameRecycler;
    GridLayoutManager gridLayoutManager;
    GridAdapter gridAdapter;

    Typeface typeface;
    Bitmap shapeMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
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
        // A single editor serves all later writes from grid clicks.
        spfEditor = spf.edit();
        // The default here is 1, not 0 as on the background screen, so a first launch highlights
        // position 1.
        selectedFrame = spf.getInt(getString(R.string.SELECTED_FRAME_KEY), 1);
        //recycler
        frameRecycler = (RecyclerView) findViewById(R.id.frame_recycler);
        gridAdapter = new GridAdapter(FrameActivity.this, this, MODE_FRAME, selectedFrame);
        frameRecycler.setAdapter(gridAdapter);
        // Two columns in a vertical list: a cell of the ad type takes a full row, and every other
        // cell takes half a row.
        gridLayoutManager = new GridLayoutManager(FrameActivity.this, 2, GridLayoutManager.VERTICAL, false);
        // Two columns. The ad fills both, and all other types fill one.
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
        frameRecycler.setLayoutManager(gridLayoutManager);
        frameRecycler.setItemAnimator(new DefaultItemAnimator());

    }


    private void setImages() {
        shapeMask = ImageStorage.getInstance().getShape();
        previewBackground.setImageBitmap(ImageStorage.getInstance().getImageBg());
        previewFrame.setImageBitmap(ImageStorage.getInstance().getImageFrame());
        previewSticker.setImageBitmap(ImageStorage.getInstance().getImageSticker());
        previewGlow.setImageBitmap(ImageStorage.getInstance().getImageGlow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All four layers are read again from ImageStorage, because StickerActivity or later steps
        // may have changed them while this screen was paused.
        setImages();

        if (gridAdapter !=null){
            // Listener and native ad are set up again on every resume rather than once at
            // creation.
            gridAdapter.setItemClickListener(this);
            gridAdapter.loadNativeAd();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // Routed through onBackPressed so the button and the system back key behave alike,
                // including any interstitial.
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.next_button:
                //next page
                Intent i = new Intent(FrameActivity.this, StickerActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

        }
    }

    @Override
    public void listViewClickListener(View v, int position) {
        // The frame layer in ImageStorage must change before the preview reads it back at the end
        // of this method.
        ImageStorage.getInstance().setImageFrame(position);
        spfEditor.putInt(getString(R.string.SELECTED_FRAME_KEY), position);
        // Synchronous commit, so the position is saved before returning and a new instance of this
        // screen starts with it selected.
        spfEditor.commit();
        gridAdapter.setItemSelected(position);
        previewFrame.setImageBitmap(ImageStorage.getInstance().getImageFrame());
    }


    @Override
    public void onBackPressed() {
        // If showInterstitial returns false no ad is shown and the screen closes immediately;
        // otherwise it waits for onInterstitialClose with the Back ID.
        if (!WAMS.getInstance().showInterstitial(FrameActivity.this, getString(R.string.Back), FrameActivity.this)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onWAMSBannerReady(String actionID) {
        View banner = WAMS.getInstance().addBanner(FrameActivity.this, getString(R.string.Banner));
        if (banner != null) {
            // Any earlier banner is removed so repeated ready callbacks do not stack banners in
            // the holder.
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Matching is case-insensitive, and interstitials closed under other action IDs keep the
        // screen open.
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
