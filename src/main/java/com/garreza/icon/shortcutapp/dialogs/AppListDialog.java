/*
 * Shows the given applications in a vertical list inside a non-cancelable dialog and keeps the
 * chosen row index in APP_SELECTED. The constructor takes the list and a prior selection. onCreate
 * wires the adapter and, if that selection is non-negative, scrolls to it and highlights it. Row
 * taps arrive through appListClickListener and move both the highlight and APP_SELECTED, and the
 * OK image closes the dialog.
 */
package com.garreza.icon.shortcutapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garreza.icon.shortcutapp.R;
import com.garreza.icon.shortcutapp.adapters.AppListAdapter;

import java.util.ArrayList;

public class AppListDialog extends Dialog implements View.OnClickListener, AppListAdapter.AppListClickListener {
    Context context;
    RecyclerView appListRecycler;
    ImageView okButton;
    /**
     * Index into appList, where -1 means no row is chosen yet. It is public so the value can be
     * read once the dialog closes.
     */
    public int APP_SELECTED = -1;
    AppListAdapter appListAdapter;
    ArrayList<ApplicationInfo> appList;

    public AppListDialog(Context aContext, ArrayList<ApplicationInfo> aAppList, int aSelectedApp) {
        super(aContext);
        context = aContext;
        appList = aAppList;

        APP_SELECTED = aSelectedApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_app_list);
        // Back presses and outside taps cannot close the dialog, which leaves OK as the way out.
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        appListRecycler = (RecyclerView) findViewById(R.id.app_list_recycler);
        appListAdapter = new AppListAdapter(context, this, appList);
        appListRecycler.setAdapter(appListAdapter);
        appListRecycler.setHasFixedSize(true);
        appListRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        appListRecycler.setItemAnimator(new DefaultItemAnimator());
        if(APP_SELECTED >= 0) {
            appListRecycler.scrollToPosition(APP_SELECTED);
            appListAdapter.setSelectedApp(APP_SELECTED);
        }

        okButton = (ImageView) findViewById(R.id.app_list_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing with nothing picked falls back to row 0, so OK never leaves -1 behind.
        if(APP_SELECTED < 0) {
            APP_SELECTED = 0;
        }
        this.dismiss();
    }

    @Override
    public void appListClickListener(View v, int pos) {
        appListAdapter.setSelectedApp(pos);
        APP_SELECTED = pos;
    }
}
