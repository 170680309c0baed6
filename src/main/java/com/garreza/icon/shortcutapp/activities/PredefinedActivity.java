/*
 * Lets the user pick a bundled icon and an installed app, then asks the launcher to add a
 * home-screen shortcut that opens that app with the chosen icon and label. Taps in
 * PredefinedAdapter update selectedIcon. The select button runs GetAppList off the main thread and
 * shows the result in AppListDialog, whose dismissal stores selectedApp and fades in the name
 * field and set button. The set button calls createShortcut, which scales the chosen drawable to
 * the launcher icon's width and broadcasts the install request. Leaving the screen and creating a
 * shortcut both go through WAMS interstitials.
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
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garreza.icon.shortcutapp.R;
import com.garreza.icon.shortcutapp.adapters.PredefinedAdapter;
import com.garreza.icon.shortcutapp.dialogs.AppListDialog;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.util.ArrayList;
import java.util.List;

public class PredefinedActivity extends WAMSActivity implements PredefinedAdapter.PredefinedClickListener,
        View.OnClickListener{

    RecyclerView predefinedRecycler;
    RelativeLayout BannerHolder;
    
    TextView titleText;
    Typeface typeface;
    
    ImageView selectAppBtn;
    EditText appNameEdit;
    ImageView setAppBtn;
    
    Bitmap createdBitmap;
    PredefinedAdapter predefinedAdapter;
    GridLayoutManager gridLayoutManager;
    /**
     * Zero-based index into the icon list. The drawable name adds one, so index 0 loads
     * predefined_1.
     */
    int selectedIcon = 0;
    PackageManager packageManager;
    ApplicationInfo selectedApp;
    /**
     * -1 means no app has been picked yet. It is passed to AppListDialog and updated from its
     * APP_SELECTED after each dismissal.
     */
    int selectedAppPosition = -1;
    
    ImageView backBtn;
    
    /**
     * Width in pixels of the launcher icon, used for both sides of the shortcut bitmap.
     */
    int iconSize;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predefined);
        initialize();
    }
    
    private void initialize(){
        BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);
        predefinedRecycler = (RecyclerView)findViewById(R.id.predefined_recycler);
        predefinedAdapter = new PredefinedAdapter(this, this);
        predefinedRecycler.setAdapter(predefinedAdapter);
        predefinedRecycler.setHasFixedSize(true);
        predefinedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        predefinedRecycler.setItemAnimator(new DefaultItemAnimator());
        predefinedAdapter.setSelectedIcon(selectedIcon);
        
        backBtn = (ImageView)findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);
        
        selectAppBtn = (ImageView)findViewById(R.id.select_app_btn);
        selectAppBtn.setOnClickListener(this);
        setAppBtn = (ImageView)findViewById(R.id.app_set_btn);
        setAppBtn.setOnClickListener(this);
        // The name field and set button start invisible and take no space until an app is picked;
        // showViews then fades them in.
        setAppBtn.setAlpha(0f);
        setAppBtn.setVisibility(View.GONE);
        
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_name));
        titleText = (TextView)findViewById(R.id.title_text);
        titleText.setTypeface(typeface);
        
        appNameEdit = (EditText)findViewById(R.id.app_name_edit);
        appNameEdit.setTypeface(typeface);
        appNameEdit.setAlpha(0f);
        appNameEdit.setVisibility(View.GONE);
        
        packageManager = getPackageManager();
        
        // Decoded only to measure its width.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        iconSize = bmp.getWidth();
    }
    
    private void selectApp(){
        GetAppList task = new GetAppList();
        task.execute();
    }
    
    private void showViews(){
        appNameEdit.setVisibility(View.VISIBLE);
        // Fades in over 1000 ms, and the end listener sets alpha to 1. The set button below fades
        // over 1200 ms, so it appears slightly after the field.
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
    
    private void setSelectedApp(){
        appNameEdit.setText(packageManager.getApplicationLabel(selectedApp));
    }
    
    private void getNewIcon(){
        // Looks up the drawable by name at run time, so the adapter's positions must match the
        // predefined_N resources. For example, position 4 gives predefined_5.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("predefined_" + (selectedIcon + 1), "drawable", getPackageName()));
        // Passing false turns off filtering when scaling, and the result is a square of iconSize
        // by iconSize.
        createdBitmap = Bitmap.createScaledBitmap(bmp, iconSize, iconSize, false);
    }

    @Override
    public void predefinedClickListener(View v, int position) {
        // Updates both the adapter's highlight and this field, so the icon that is shown matches
        // the one getNewIcon will load.
        predefinedAdapter.setSelectedIcon(position);
        selectedIcon = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.back_button:
            onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            break;
            
            case R.id.select_app_btn:
                selectApp();
                break;
            case R.id.app_set_btn:
                createShortcut();
                
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard that editing the name may have left open.
                imm.hideSoftInputFromWindow(appNameEdit.getWindowToken(), 0);
                
                break;
            
        }
    }

    @Override
    public void onAppStartReady(boolean b) {
        
    }
    
    @Override
    public void onBackPressed() {
        // With no interstitial shown the screen closes at once. Otherwise it closes in
        // onInterstitialClose when the Back tag returns.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)){
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onWAMSBannerReady(String s) {
        View bannerView = null;
        
        if ((bannerView = WAMS.getInstance().addBanner(this, getString(R.string.Banner))) != null){
            BannerHolder.removeAllViews();
            BannerHolder.addView(bannerView);
        }
    }

    @Override
    public void onInterstitialClose(String tag) {
        // Only the Back tag closes the screen. The Set interstitial from createShortcut leaves the
        // user here.
        if (tag.equalsIgnoreCase(getString(R.string.Back))){
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onAppStartLoaded(int i, ProviderManager providerManager) {
        
    }

    @Override
    public void onAppStartAllFailed() {
        
    }
    
    /**
     * Builds the icon first, then checks the name. A name that is empty or only spaces shows a
     * toast and nothing is sent. The check trims the name, but the untrimmed text becomes the
     * shortcut label.
     */
    private void createShortcut(){
        String appName = appNameEdit.getText().toString();
        getNewIcon();
        if (appName.trim().length() > 0){
            Intent shortcutIntent = getPackageManager()
                    .getLaunchIntentForPackage(selectedApp.packageName);
            // The selected package's launch intent is given ACTION_MAIN and becomes the shortcut's
            // target.
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, createdBitmap);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // The duplicate extra set to false asks the launcher not to add a second shortcut with
            // the same name and target.
            addIntent.putExtra("duplicate", false);
            getApplicationContext().sendBroadcast(addIntent);
            
            WAMS.getInstance().showInterstitial(this, getString(R.string.Set), this);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the installed apps on a background thread while a progress dialog is shown, then shows
     * AppListDialog on the main thread with the filtered list.
     */
    class GetAppList extends AsyncTask <Void, Void, Void>{
        
        List<ApplicationInfo> appList;
        ProgressDialog pd;
        ArrayList<ApplicationInfo> filteredList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PredefinedActivity.this);
            pd.setIndeterminate(true);
            // The progress dialog cannot be cancelled, so the user waits until the list is ready.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null){
                pd.dismiss();
                pd = null;
            }
            
            final AppListDialog ald = new AppListDialog(PredefinedActivity.this, filteredList, selectedAppPosition);
            ald.show();
            // The dialog cannot be cancelled either. On dismissal, APP_SELECTED is read as an
            // index into filteredList, the same list the dialog was given.
            ald.setCancelable(false);
            ald.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    selectedApp = filteredList.get(ald.APP_SELECTED);
                    selectedAppPosition = ald.APP_SELECTED;
                    showViews();
                    setSelectedApp();                    
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fills filteredList off the main thread. onPostExecute reads it only after this
            // method returns.
            appList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            
            for (int i = 0; i < appList.size(); i++) {
                // Keeps only non-system apps that have a launch intent, which are the only ones a
                // shortcut here can open.
                if ((appList.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                    //Not a system app
                    if (packageManager.getLaunchIntentForPackage(appList.get(i).packageName) != null){
                        //App shall open up
                        filteredList.add(appList.get(i));
                    }
                }
            }
            
            return null;
        }
    }
}
