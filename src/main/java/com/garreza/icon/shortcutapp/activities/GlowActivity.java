/*
 * Runs the glow step of the icon editor, which leads on to ShapeActivity. A two-column grid of
 * glow choices sits beside a preview whose four layers come from the shared ImageStorage
 * singleton. A tap saves the position to ImageStorage and to private SharedPreferences, updates
 * the adapter's highlight and refreshes only the glow layer. onResume reloads every layer, keeping
 * the preview in step with changes made on other screens. Going back may pass through a WAMS
 * interstitial, and the screen closes either immediately or once that ad is dismissed.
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

public class GlowActivity extends WAMSActivity implements View.OnClickListener,
        GridAdapter.ItemClickListener {

    /**
     * Mode value for GridAdapter that picks the glow set; background and frame screens use 1 and
     * 3.
     */
    private static final int MODE_GLOW = 4;

    SharedPreferences spf;
    SharedPreferences.Editor spfEditor;
    /**
     * Position restored from preferences and handed to GridAdapter as the cell to highlight at
     * start.
     */
    int selectedGlow;

    //views
    RelativeLayout BannerHolder;
    ImageView backBtn, nextBtn;
    TextView titleText;
    ImageView previewBackground, previewSticker, previewFrame, previewGlow;

    //Recycler
    RecyclerView glowRecycler;
    GridLayoutManager gridLayoutManager;
    GridAdapter gridAdapter;

    Typeface typeface;
    Bitmap shapeMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glow);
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
        // This editor is created once and reused for every selection written later.
        spfEditor = spf.edit();
        // Missing key yields 1, so on first launch position 1 is highlighted, as on the frame
        // screen.
        selectedGlow = spf.getInt(getString(R.string.SELECTED_GLOW_KEY), 1);
        //recycler
        glowRecycler = (RecyclerView) findViewById(R.id.glow_recycler);
        gridAdapter = new GridAdapter(GlowActivity.this, this, MODE_GLOW, selectedGlow);
        glowRecycler.setAdapter(gridAdapter);
        // Columns are fixed at 2; the lookup below makes ad cells cover both and leaves one column
        // to each other cell.
        gridLayoutManager = new GridLayoutManager(GlowActivity.this, 2, GridLayoutManager.VERTICAL, false);
        // Span lookup for the two-column grid. The ad spans both columns, and any other type
        // spans one.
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
        glowRecycler.setLayoutManager(gridLayoutManager);
        glowRecycler.setItemAnimator(new DefaultItemAnimator());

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
        // Every layer is pulled from ImageStorage on each resume, so changes from ShapeActivity or
        // other steps show after returning.
        setImages();
        if (gridAdapter !=null){
            // Click listener and native ad are applied again on each resume, not just once.
            gridAdapter.setItemClickListener(this);
            gridAdapter.loadNativeAd();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // Uses onBackPressed so this button, like the system back key, may first show an
                // interstitial.
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.next_button:
                //next page
                Intent i = new Intent(GlowActivity.this, ShapeActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

        }
    }

    @Override
    public void listViewClickListener(View v, int position) {
        // Storage is updated before the preview asks for the glow bitmap at the end of this
        // method.
        ImageStorage.getInstance().setImageGlow(position);
        spfEditor.putInt(getString(R.string.SELECTED_GLOW_KEY), position);
        // commit is synchronous, so the choice is saved before this method returns and is read
        // back by initializeViews next time.
        spfEditor.commit();
        gridAdapter.setItemSelected(position);
        previewGlow.setImageBitmap(ImageStorage.getInstance().getImageGlow());
    }


    @Override
    public void onBackPressed() {
        // No ad shown (false) closes the screen now; an ad shown (true) defers closing to
        // onInterstitialClose with the Back ID.
        if (!WAMS.getInstance().showInterstitial(GlowActivity.this, getString(R.string.Back), GlowActivity.this)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onWAMSBannerReady(String actionID) {
        View banner = WAMS.getInstance().addBanner(GlowActivity.this, getString(R.string.Banner));
        if (banner != null) {
            // Clearing the holder first keeps a single banner in place however often this callback
            // runs.
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }

    @Override
    public void onInterstitialClose(String actionID) {
        // Closes only for the Back action ID, compared without case; any other interstitial close
        // leaves the screen open.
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
