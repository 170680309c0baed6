/*
 * Lets the user pick the sticker layer of a layered icon preview, then move on to the glow screen.
 * onCreate wires the views, reads the saved sticker index from package-named preferences and
 * builds a two-column GridAdapter in sticker mode. onResume redraws the four preview layers from
 * the shared ImageStorage singleton. A grid click writes the index to ImageStorage and to
 * preferences, moves the adapter's marker and redraws only the sticker layer. Going back passes
 * through an interstitial tagged with the Back string, and when one is shown, closing waits for
 * onInterstitialClose.
 */
package com.garreza.icon.shortcutapp.activities;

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

public class StickerActivity extends WAMSActivity implements View.OnClickListener, GridAdapter.ItemClickListener {

    /**
     * Must equal GridAdapter's MODE_STICKER value, since the adapter chooses its drawable names
     * and item count from this number.
     */
    private static final int MODE_STICKER = 2;

    RelativeLayout BannerHolder;

    ImageView backBtn;
    ImageView nextBtn;
    ImageView previewBackground;
    ImageView previewSticker;
    ImageView previewFrame;
    ImageView previewGlow;

    TextView titleText;

    Typeface typeface;

    GridAdapter gridAdapter;

    GridLayoutManager gridLayoutManager;
    RecyclerView stickerRecycler;

    SharedPreferences spf;
    SharedPreferences.Editor spfEditor;

    int selectedSticker;

    Bitmap shapeMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        initializeViews();
    }

    private void initializeViews() {
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        backBtn = (ImageView) findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);

        nextBtn = (ImageView) findViewById(R.id.next_button);
        nextBtn.setOnClickListener(this);

        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setTypeface(typeface);

        previewBackground = (ImageView) findViewById(R.id.preview_background);
        previewSticker = (ImageView) findViewById(R.id.preview_sticker);
        previewFrame = (ImageView) findViewById(R.id.preview_frame);
        previewGlow = (ImageView) findViewById(R.id.preview_glow);

        // The file is named after the package.
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEditor = spf.edit();
        // Index 1 is used when nothing has been saved yet; listViewClickListener writes the same
        // key, so the grid reopens with the last choice marked.
        selectedSticker = spf.getInt(getString(R.string.SELECTED_STICKER_KEY), 1);

        stickerRecycler = (RecyclerView) findViewById(R.id.sticker_recycler);

        // The saved index is passed in so the selection marker is right from the first bind,
        // before any click.
        gridAdapter = new GridAdapter(this, this, MODE_STICKER, selectedSticker);
        stickerRecycler.setAdapter(gridAdapter);

        gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        // The ad row fills both columns and every other cell takes one, so with the ad at adapter
        // position 2, positions 0 and 1 share the first row, the ad has the second to itself, and
        // positions 3 and 4 share the third.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (gridAdapter.getItemViewType(position)) {
                    case GridAdapter.VIEW_TYPE_AD:
                        return 2; //Set to width
                    case GridAdapter.VIEW_TYPE_GRID_ITEM:
                        return 1;
                }
                return 1;
            }
        });
        stickerRecycler.setLayoutManager(gridLayoutManager);

        stickerRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void setImages(){
        shapeMask = ImageStorage.getInstance().getShape();

        // Every layer is read back from ImageStorage rather than held here, so layers chosen on
        // other screens, such as the glow screen opened by the next button, appear when the user
        // returns.
        previewBackground.setImageBitmap(ImageStorage.getInstance().getImageBg());

        previewFrame.setImageBitmap(ImageStorage.getInstance().getImageFrame());

        previewSticker.setImageBitmap(ImageStorage.getInstance().getImageSticker());

        previewGlow.setImageBitmap(ImageStorage.getInstance().getImageGlow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setImages();
        if (gridAdapter != null) {
            // The adapter's listener is pointed back at this screen each time it comes forward.
            gridAdapter.setItemClickListener(this);
            // Only rebinds the ad slot; the ad itself is requested once, in the adapter's
            // constructor.
            gridAdapter.loadNativeAd();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.next_button:
                Intent i = new Intent(this, GlowActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void listViewClickListener(View v, int position) {
        // The position arrives as an item index with the ad row already removed by the adapter.
        // ImageStorage is updated first because the preview line below reads the sticker back from
        // it.
        ImageStorage.getInstance().setImageSticker(position);

        spfEditor.putInt(getString(R.string.SELECTED_STICKER_KEY), position);
        // commit writes synchronously, so the choice is stored before the preview changes.
        spfEditor.commit();

        gridAdapter.setItemSelected(position);

        previewSticker.setImageBitmap(ImageStorage.getInstance().getImageSticker());
    }

    @Override
    public void onBackPressed() {

        // When showInterstitial returns false, no ad is shown and the screen closes at once;
        // otherwise closing waits for onInterstitialClose with the same Back tag.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * WAMSActivity requires these app-start callbacks; this screen takes no action on them.
     */
    @Override
    public void onAppStartLoaded(int currentProvider, ProviderManager providerManager) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onAppStartReady(boolean success) {

    }

    @Override
    public void onWAMSBannerReady(String s) {
        View adView = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (adView != null){
            // Old banner views are removed first, so a repeated ready callback replaces the banner
            // instead of stacking a second one.
            BannerHolder.removeAllViews();
            BannerHolder.addView(adView);
        }
    }

    @Override
    public void onInterstitialClose(String tag) {
        // Only the interstitial tagged Back, compared ignoring case, finishes this screen; other
        // tags leave it open.
        if (tag.equalsIgnoreCase(getString(R.string.Back))){
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
