/*
 * Lets the user choose the icon shape from a two-column grid while a preview shows the current
 * layers. Saved layer indexes come from SharedPreferences; tapping a shape sets it in the
 * ImageStorage singleton, rebuilds the layer images from those indexes, saves the shape index,
 * marks the item in the adapter and redraws the preview. onResume reloads the preview from
 * ImageStorage and asks the adapter to load a native ad, and Next opens PreviewActivity. Back
 * shows a WAMS interstitial and finishes either at once or when that ad closes.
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

public class ShapeActivity extends WAMSActivity implements View.OnClickListener, GridAdapter.ItemClickListener {

    RelativeLayout BannerHolder;
    ImageView previewBackground, previewFrame, previewGlow, previewSticker;
    ImageView backBtn, nextBtn;
    Typeface typeface;
    TextView titleText;
    SharedPreferences spf;
    SharedPreferences.Editor spfEditor;

    RecyclerView shapeRecycler;
    GridLayoutManager gridLayoutManager;
    GridAdapter gridAdapter;
    /**
     * Mode value given to GridAdapter so it lists shape items.
     */
    private final static int MODE_SHAPE = 0;

    /**
     * Only the shape changes on this screen; the other four indexes are passed unchanged to
     * refreshShapeImages.
     */
    int selectedBackground, selectedFrame, selectedGlow, selectedSticker, selectedShape;
    Bitmap shapeMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape);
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

        // The preferences file is named after the package.
        spf = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        spfEditor = spf.edit();

        // Missing keys fall back to 0 for background and shape and to 1 for frame, glow and
        // sticker. These values are read once in onCreate, so anything saved later by other
        // screens is not seen until this activity is created again.
        selectedBackground = spf.getInt(getString(R.string.SELECTED_BG_KEY), 0);
        selectedFrame = spf.getInt(getString(R.string.SELECTED_FRAME_KEY), 1);
        selectedGlow = spf.getInt(getString(R.string.SELECTED_GLOW_KEY), 1);
        selectedSticker = spf.getInt(getString(R.string.SELECTED_STICKER_KEY), 1);
        selectedShape = spf.getInt(getString(R.string.SELECTED_SHAPE_KEY), 0);

        shapeRecycler = (RecyclerView) findViewById(R.id.shape_recycler);
        gridAdapter = new GridAdapter(ShapeActivity.this, this, MODE_SHAPE, selectedShape);
        shapeRecycler.setAdapter(gridAdapter);
        // Two columns. The ad spans both.
        gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the ad takes the full row
                switch (gridAdapter.getItemViewType(position)) {
                    case GridAdapter.VIEW_TYPE_AD:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        shapeRecycler.setLayoutManager(gridLayoutManager);
        shapeRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Every layer and the shape mask come from ImageStorage, so the preview shows whatever the
     * singleton holds, including changes made on other screens.
     */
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
        setImages();

        // On each resume this activity registers again as the item listener and the adapter is
        // asked to load a native ad.
        if (gridAdapter != null) {
            gridAdapter.setItemClickListener(this);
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
                // PreviewActivity opens on top, so this screen stays in the back stack.
                Intent intent = new Intent(this, PreviewActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void listViewClickListener(View v, int position) {
        // The adapter position is used directly as the shape index; ImageStorage takes the new
        // shape first so refreshShapeImages rebuilds the layers for it before setImages reads them
        // back.
        ImageStorage.getInstance().setShape(position);
        ImageStorage.getInstance().refreshShapeImages(selectedBackground, selectedFrame, selectedSticker, selectedGlow);

        spfEditor.putInt(getString(R.string.SELECTED_SHAPE_KEY), position);
        // commit writes synchronously, so the shape is saved before the preview is redrawn.
        spfEditor.commit();

        gridAdapter.setItemSelected(position);
        setImages();
    }

    @Override
    public void onBackPressed() {
        // When showInterstitial returns false the activity finishes at once; otherwise finishing
        // waits for onInterstitialClose with the Back action id.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onWAMSBannerReady(String actionID) {
        // A new banner replaces any earlier one; a null banner leaves the holder as it was.
        View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (banner != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Only the Back action id, matched ignoring case, closes this screen.
        if (actionID.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * App-start callbacks from WAMSActivity leave this screen unchanged.
     */
    @Override
    public void onAppStartReady(boolean ready) {

    }

    @Override
    public void onAppStartLoaded(int tag, ProviderManager pManager) {

    }

    @Override
    public void onAppStartAllFailed() {

    }
}
