/*
 * Builds a random layered icon, lets the user pick an installed app and a label, and asks the
 * launcher to add a home-screen shortcut for that app using the rendered icon. randomizeImages
 * picks one of six indexes per layer, masks the background, sticker and glow with the chosen shape
 * and the frame with its matching frame mask, and shows each layer in its own preview view.
 * Picking an app goes through GetAppList, which loads apps off the main thread and then opens
 * AppListDialog; closing that dialog stores the choice and reveals the name field and set button.
 * The set button captures previewHolder, scales it to the launcher icon's width and broadcasts the
 * install request. Back and set both show WAMS interstitials, and only closing the back one
 * finishes the activity.
 */
package com.garreza.icon.shortcutapp.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garreza.icon.shortcutapp.R;
import com.garreza.icon.shortcutapp.dialogs.AppListDialog;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomActivity extends WAMSActivity implements View.OnClickListener {

    RelativeLayout previewHolder, BannerHolder;
    ImageView previewBackground, previewFrame, previewGlow, previewSticker;
    ImageView backBtn, randomBtn, setAppBtn, selectAppBtn;
    EditText appNameEdit;
    PackageManager packageManager;
    ApplicationInfo selectedApp;
    Typeface typeface;
    TextView titleText;
    /**
     * The shortcut icon is scaled to this square size; initializeViews reads it from the width of
     * this app's launcher icon.
     */
    int iconSize;
    Bitmap createdBitmap;

    /**
     * Indexes from 0 to 5, picked by randomizeImages; they form drawable names such as
     * background_3 or frame_mask_2.
     */
    int selectedBackground, selectedFrame, selectedGlow, selectedSticker, selectedShape;
    /**
     * Layers from the latest shuffle; shape and frameMask must be set before the crop helpers run,
     * since both helpers read them.
     */
    private Bitmap imageBg, imageFrame, imageGlow, imageSticker, frameMask, shape;

    /**
     * Position of the last app picked in AppListDialog, passed back into the dialog on the next
     * pick; it stays -1 until the first pick.
     */
    int selectedAppPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);
        initializeViews();
    }

    private void initializeViews() {
        BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        previewHolder = (RelativeLayout) findViewById(R.id.preview_holder);

        backBtn = (ImageView) findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);
        selectAppBtn = (ImageView) findViewById(R.id.select_app_btn);
        selectAppBtn.setOnClickListener(this);
        randomBtn = (ImageView) findViewById(R.id.shuffle_button);
        randomBtn.setOnClickListener(this);
        setAppBtn = (ImageView) findViewById(R.id.app_set_btn);
        setAppBtn.setOnClickListener(this);
        // The set button and name field stay hidden and transparent until an app is chosen, so
        // createShortcut cannot run while selectedApp is still null; showViews fades them in.
        setAppBtn.setAlpha(0f);
        setAppBtn.setVisibility(View.GONE);


        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setTypeface(typeface);
        appNameEdit = (EditText) findViewById(R.id.app_name_edit);
        appNameEdit.setTypeface(typeface);
        appNameEdit.setAlpha(0f);
        appNameEdit.setVisibility(View.GONE);

        previewBackground = (ImageView) findViewById(R.id.preview_background);
        previewSticker = (ImageView) findViewById(R.id.preview_sticker);
        previewFrame = (ImageView) findViewById(R.id.preview_frame);
        previewGlow = (ImageView) findViewById(R.id.preview_glow);

        packageManager = getPackageManager();

        // Only the width is read, and it is used for both sides of the shortcut icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        iconSize = icon.getWidth();

        // A random icon is shown as soon as the screen opens.
        randomizeImages();
    }

    protected void randomizeImages() {
        // Each nextInt(6) call gives 0 to 5 inclusive, and every layer is drawn independently.
        Random random = new Random();
        selectedBackground = random.nextInt(6);
        selectedFrame = random.nextInt(6);
        selectedGlow = random.nextInt(6);
        selectedSticker = random.nextInt(6);
        selectedShape = random.nextInt(6);

        // The shape and the frame mask share one index, so frame_mask_N always pairs with shape_N;
        // both are decoded before the crops below, which read these fields.
        shape = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shape_" + selectedShape, "drawable", getPackageName()));
        frameMask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("frame_mask_" + selectedShape, "drawable", getPackageName()));

        // The background has no empty case: index 0 loads background_0, unlike the other three
        // layers.
        imageBg = cropImageShape(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("background_" + selectedBackground, "drawable", getPackageName())));

        // For sticker, frame and glow, index 0 means no layer and shows image_empty uncropped,
        // while 1 to 5 load the numbered drawable and mask it; for example, selectedSticker 3
        // loads sticker_3 and crops it to the current shape.
        if (selectedSticker > 0) {
            imageSticker = cropImageShape(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("sticker_" + selectedSticker, "drawable", getPackageName())));
        } else {
            imageSticker = BitmapFactory.decodeResource(getResources(), R.drawable.image_empty);
        }

        if (selectedFrame > 0) {
            // The frame is cut with frameMask rather than with shape.
            imageFrame = cropFrameShape(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("frame_" + selectedFrame, "drawable", getPackageName())));
        } else {
            imageFrame = BitmapFactory.decodeResource(getResources(), R.drawable.image_empty);
        }

        if (selectedGlow > 0) {
            imageGlow = cropImageShape(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("glow_" + selectedGlow, "drawable", getPackageName())));
        } else {
            imageGlow = BitmapFactory.decodeResource(getResources(), R.drawable.image_empty);
        }

        previewBackground.setImageBitmap(imageBg);
        previewSticker.setImageBitmap(imageSticker);
        previewFrame.setImageBitmap(imageFrame);
        previewGlow.setImageBitmap(imageGlow);
    }

    /**
     * Returns a copy of original sized like shape, keeping original's pixels only where shape is
     * opaque. Original is drawn first at the top-left, then shape is drawn with DST_IN, which
     * multiplies each drawn pixel's alpha by the shape's alpha: where the shape is transparent the
     * result is transparent, and a half-transparent shape edge gives a half-transparent pixel. Any
     * part of original beyond the shape's size is cut off.
     */
    private Bitmap cropImageShape(Bitmap original) {
        Bitmap finalBitmap = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(shape, 0, 0, paint);
        paint.setXfermode(null);
        return finalBitmap;
    }

    /**
     * Same masking as cropImageShape, but the result takes its size and mask from frameMask.
     */
    private Bitmap cropFrameShape(Bitmap original) {
        Bitmap finalBitmap = Bitmap.createBitmap(frameMask.getWidth(), frameMask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(frameMask, 0, 0, paint);
        paint.setXfermode(null);
        return finalBitmap;
    }

    /**
     * Apps load inside GetAppList, and the picker dialog opens from its onPostExecute.
     */
    private void selectApp() {
        GetAppList task = new GetAppList();
        task.execute();
    }

    /**
     * Fades the name field in over 1000 ms and the set button over 1200 ms; each is made visible
     * first because GONE views do not draw, and the end listeners pin alpha at 1.
     */
    private void showViews() {
        appNameEdit.setVisibility(View.VISIBLE);
        appNameEdit.animate().alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                appNameEdit.setAlpha(1f);
            }
        });

        setAppBtn.setVisibility(View.VISIBLE);
        setAppBtn.animate().alpha(1f).setDuration(1200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setAppBtn.setAlpha(1f);
            }
        });
    }

    private void setSelectedApp() {
        // Prefills the editable name with the app's label, which the user can change before
        // setting.
        appNameEdit.setText(packageManager.getApplicationLabel(selectedApp));
    }

    /**
     * Scales the captured preview to an iconSize square without filtering; for example, a 600 by
     * 600 preview with a 192 pixel launcher icon gives a 192 by 192 shortcut icon.
     */
    private void getNewIcon() {
        createdBitmap = Bitmap.createScaledBitmap(getViewBitmap(previewHolder), iconSize, iconSize, false);
    }

    private void createShortcut() {
        String appName = appNameEdit.getText().toString();
        // The icon is captured before the name check, so it matches the preview at the moment of
        // the tap.
        getNewIcon();

        // A name made only of spaces counts as empty and shows a toast instead.
        if (appName.trim().length() > 0) {

            // The shortcut starts the chosen package's own launch activity, with ACTION_MAIN as
            // its action.
            Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(selectedApp.packageName);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, createdBitmap);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            // Launcher install-shortcut broadcast; duplicate false asks the launcher not to add a
            // second shortcut with the same name.
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra("duplicate", false);
            getApplicationContext().sendBroadcast(addIntent);
            // onInterstitialClose finishes only for the Back action id, so any other id leaves
            // this screen open.
            WAMS.getInstance().showInterstitial(RandomActivity.this, getString(R.string.Set), this);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies what v currently draws into a new bitmap through its drawing cache, then restores v's
     * cache settings. Focus and pressed state are cleared first so their highlights are not
     * captured, and the cache background is set to 0 so transparent areas stay transparent.
     * Returns null when no cache bitmap can be built.
     */
    public static Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built over a non-zero background is thrown away so the rebuild uses the
        // transparent one.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The cache is copied because destroyDrawingCache below frees the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.select_app_btn:
                selectApp();
                break;
            case R.id.app_set_btn:
                createShortcut();
                // The keyboard is hidden after the set action, since the name field may still hold
                // focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(appNameEdit.getWindowToken(), 0);
                break;
            case R.id.shuffle_button:
                randomizeImages();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When showInterstitial returns false the activity finishes at once; when it returns true,
        // finishing waits for onInterstitialClose with the Back action id.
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
        // The action id is matched against Back ignoring case.
        if (actionID.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Loads launchable non-system apps on a worker thread, then shows AppListDialog on the main
     * thread. filteredList is filled only in doInBackground and read only from onPostExecute on,
     * so the dialog always gets the complete list.
     */
    class GetAppList extends AsyncTask<Void, Void, Void> {
        ArrayList<ApplicationInfo> filteredList = new ArrayList<>();
        List<ApplicationInfo> appList;
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(RandomActivity.this);
            pd.setIndeterminate(true);
            // The user cannot dismiss the progress dialog; only onPostExecute closes it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (pd != null) {
                pd.dismiss();
                pd = null;
            }

            final AppListDialog ald = new AppListDialog(RandomActivity.this, filteredList, selectedAppPosition);
            ald.show();
            // The app dialog cannot be cancelled either, so the dismiss listener below runs only
            // when the dialog closes itself.
            ald.setCancelable(false);

            ald.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // APP_SELECTED is used as an index into filteredList, the same list the dialog
                    // was built from.
                    selectedApp = filteredList.get(ald.APP_SELECTED);
                    selectedAppPosition = ald.APP_SELECTED;
                    // showViews reveals the name field and set button, and setSelectedApp fills
                    // the name with the chosen app's label.
                    showViews();
                    setSelectedApp();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {

            // GET_META_DATA includes each app's meta-data in the returned ApplicationInfo objects.
            appList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            // keep only non-system apps that can be launched
            for (int i = 0; i < appList.size(); i++) {
                if ((appList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // An app with no launch intent is skipped, since createShortcut builds its
                    // shortcut from that intent.
                    if (packageManager.getLaunchIntentForPackage(appList.get(i).packageName) != null) {
                        filteredList.add(appList.get(i));
                    }
                }
            }
            return null;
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
