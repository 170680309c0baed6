/*
 * Shows a grid of drawable icons looked up by name (ic1, ic2, ...), highlighting the row whose
 * position equals selectedIcon. Each ViewHolder forwards taps with its adapter position to the
 * IconListClickListener given to the constructor. The owner moves the highlight through
 * setSelectedIcon, which rebinds only the old and new rows.
 */
package com.garreza.icon.shortcutapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garreza.icon.shortcutapp.R;

public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.ViewHolder> {
    Context context;
    LayoutInflater inflater;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;
    /**
     * Starts at 0, so the first icon is highlighted before any selection; a negative value means
     * nothing is highlighted, since setSelectedIcon skips notifying negative positions.
     */
    int selectedIcon = 0;

    public IconListAdapter(Context context, IconListClickListener mIconListClickListener) {
        this.context = context;
        iconListClickListener = mIconListClickListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loaderConfiguration = new ImageLoaderConfiguration.Builder(context).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // The loader is a process-wide singleton shared with other callers of getInstance, and it
        // must be initialized before displayImage is used.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public IconListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View sView = inflater.inflate(R.layout.layout_icon_recycler_item, parent, false);
        return new ViewHolder(sView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("ic" + (position + 1), "drawable", context.getPackageName()), holder.iconImage);
        if (selectedIcon == position) {
            holder.iconSelect.setVisibility(View.VISIBLE);
        } else {
            holder.iconSelect.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconImage;
        ImageView iconSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.icon_item_image);
            iconSelect = (ImageView) itemView.findViewById(R.id.icon_item_select);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed, so the listener can receive -1.
            iconListClickListener.iconListClickListener(v, getAdapterPosition());
        }
    }

    /**
     * The old row is notified before the field changes and the new row after, so both rebind:
     * moving from 3 to 5 refreshes rows 3 and 5 only.
     */
    public void setSelectedIcon(int selectedIcon) {
        if (this.selectedIcon >= 0) {
            notifyItemChanged(this.selectedIcon);
        }
        this.selectedIcon = selectedIcon;
        if (this.selectedIcon >= 0) {
            notifyItemChanged(this.selectedIcon);
        }

    }

    public int getSelectedIcon() {
        Log.v("SELECTED_ICON", "selected icon = " + selectedIcon);
        return selectedIcon;
    }


    private IconListClickListener iconListClickListener;

    public interface IconListClickListener {
        void iconListClickListener(View itemView, int itemPosition);
    }
}
