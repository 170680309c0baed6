/*
 * Shows a list of installed applications, each row drawn from one ApplicationInfo entry with its
 * icon and label taken from the PackageManager. One row, the index in selectedApp, gets the
 * btn_sel background and every other row gets btn_normal. A tap passes the row's adapter position
 * to the AppListClickListener, and the caller moves the highlight by calling setSelectedApp, which
 * rebinds the old row and the new one.
 */
package com.garreza.icon.shortcutapp.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garreza.icon.shortcutapp.R;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * Starts at 0, so the first row is highlighted until setSelectedApp is called.
     */
    int selectedApp = 0;

    /**
     * Each instance keeps the listener its own constructor was given.
     */
    private AppListClickListener appListClickListener;

    Typeface typeface;

    Context context;
    LayoutInflater inflater;

    ImageLoaderConfiguration loaderConfiguration;
    ImageLoader imageLoader;
    DisplayImageOptions loaderDisplayOptions;

    List<ApplicationInfo> appList;

    PackageManager packageManager;

    public AppListAdapter(Context context, AppListClickListener listener, List<ApplicationInfo> list) {
        this.context = context;
        this.appListClickListener = listener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        loaderConfiguration = new ImageLoaderConfiguration.Builder(context).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // Initialises the shared ImageLoader singleton with a configuration built from this
        // context; the display options turn off memory and disk caching.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();

        appList = list;

        packageManager = context.getPackageManager();

        // Loaded once per adapter and reused for every row's label, instead of reading the font
        // asset on each bind.
        typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.typeface_name));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app_list_item, parent, false);
        ViewHolder holder = new ViewHolder(sView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (selectedApp == position) {
            // The background is set according to platform level. API 21 and up passes a null theme
            // to getDrawable, API 16 and up calls setBackground, and older releases fall back to
            // setBackgroundDrawable, because setBackground only exists from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.appBg.setBackground(context.getResources().getDrawable(R.drawable.btn_sel, null));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.appBg.setBackground(context.getResources().getDrawable(R.drawable.btn_sel));
            } else {
                holder.appBg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_sel));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.appBg.setBackground(context.getResources().getDrawable(R.drawable.btn_normal, null));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.appBg.setBackground(context.getResources().getDrawable(R.drawable.btn_normal));
            } else {
                holder.appBg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_normal));
            }
        }

        // Icon and label are looked up in the PackageManager on every bind from the entry at this
        // position, so the list's order is the rows' order.
        holder.appImage.setImageDrawable(packageManager.getApplicationIcon(appList.get(position)));
        holder.appLabel.setTypeface(typeface);
        holder.appLabel.setText(packageManager.getApplicationLabel(appList.get(position)));
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public void setSelectedApp(int selectedApp) {
        // The old row is notified before the field changes and the new row after it, so both
        // rebind. For example, moving from 0 to 3 redraws row 0 as normal and row 3 as selected.
        // If the two positions are equal, that row is simply rebound twice.
        notifyItemChanged(this.selectedApp);
        this.selectedApp = selectedApp;

        notifyItemChanged(this.selectedApp);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView appImage;
        TextView appLabel;
        RelativeLayout appBg;

        public ViewHolder(View itemView) {
            super(itemView);

            appImage = (ImageView) itemView.findViewById(R.id.app_item_image);
            appLabel = (TextView) itemView.findViewById(R.id.app_item_label);
            appBg = (RelativeLayout) itemView.findViewById(R.id.app_item_bg);

            // The whole row takes clicks, not only the icon or the label.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener receives the row's current adapter position, the same kind of value
            // setSelectedApp expects back.
            appListClickListener.appListClickListener(v, getAdapterPosition());
        }
    }

    public interface AppListClickListener {
        void appListClickListener(View v, int position);
    }
}
