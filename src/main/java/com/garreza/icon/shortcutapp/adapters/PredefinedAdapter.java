/*
 * Fills a grid of predefined icon drawables (predefined_1, predefined_2, ...), whose count comes
 * from an integer resource, and inserts one native ad row at adapter position NATIVE_POSITION once
 * an ad arrives. The constructor asks WAMS for a native ad, and onWAMSNativeReady stores it in
 * nativeAd and rebinds everything. From then on getItemCount, getItemViewType, binding, clicks and
 * setSelectedIcon all shift the icons that come after the ad by one. Callers therefore work with
 * icon indexes, not adapter positions: clicks report an index, and setSelectedIcon takes one.
 */
package com.garreza.icon.shortcutapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garreza.icon.shortcutapp.R;
import com.wamslib.WAMS;
import com.wamslib.interfaces.WAMSNativeListener;

public class PredefinedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WAMSNativeListener {
    /* application context */
    Context context;

    /* inflater for layout */
    LayoutInflater inflater;

    /* image loader init */
    ImageLoaderConfiguration loaderConfiguration;

    /* display option for image loader */
    DisplayImageOptions loaderDisplayOptions;

    /* image loader*/
    ImageLoader imageLoader;

    /* selected icon position */
    int selectedIcon = 0;

    /**
     * Null until onWAMSNativeReady runs; while it is null the adapter holds only icon rows and no
     * index shifting takes place.
     */
    NativeAd nativeAd;


    /**
     * Zero-based, so the ad becomes the third cell, after icons 0 and 1.
     */
    private static final int NATIVE_POSITION = 2;
    /* view type for ad view */
    public static final int VIEW_TYPE_AD = 0;

    /* view type for grid item view */
    public static final int VIEW_TYPE_GRID_ITEM = 1;

    public PredefinedAdapter(Context context, PredefinedClickListener mPredefinedClickListener) {

        this.context = context;

        /* click listener is processed by parent component */
        predefinedClickListener = mPredefinedClickListener;

        /* get the inflater from system service */
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /* setup the image loader with context */
        loaderConfiguration = new ImageLoaderConfiguration.Builder(context).build();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha; both
        // caches are off, so decoded icons are not kept between binds.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();

        /* initialize the ad */
        WAMS.getInstance().loadNative(this);
    }

    /* once the native ad is loaded it occupies NATIVE_POSITION */
    @Override
    public int getItemViewType(int position) {
        // Without an ad every row is an icon; with one, only position NATIVE_POSITION gets the ad
        // type.
        if (nativeAd == null) {
            return VIEW_TYPE_GRID_ITEM;
        } else {
            if (position == NATIVE_POSITION) {
                return VIEW_TYPE_AD;
            } else {
                return VIEW_TYPE_GRID_ITEM;
            }
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        View sView;

        switch (viewType) {
            case VIEW_TYPE_AD:
                sView = mInflater.inflate(R.layout.list_native_ad_predefined, parent, false);
                holder = new ViewHolderAd(sView);
                break;
            case VIEW_TYPE_GRID_ITEM:
                sView = mInflater.inflate(R.layout.layout_predefined_item, parent, false);
                holder = new ViewHolderGridItem(sView);
                break;
            // Any other view type falls back to an icon cell, so holder is always assigned.
            default:
                sView = mInflater.inflate(R.layout.layout_predefined_item, parent, false);
                holder = new ViewHolderGridItem(sView);
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case VIEW_TYPE_AD:
                ViewHolderAd viewHolderAd = (ViewHolderAd) holder;

                String adTitle = nativeAd.getAdTitle();
                // Titles longer than 35 characters are cut to their first 32 characters plus
                // "...", which gives exactly 35: a 40-character title keeps characters 0 to 31.
                if (adTitle.length() > 35) {
                    adTitle = adTitle.substring(0, 32) + "...";
                }
                viewHolderAd.adTitle.setText(adTitle);
                // If the media fails to load, the failure is logged and the rest of the ad row is
                // still bound.
                try {
                    viewHolderAd.adImage.setNativeAd(nativeAd);
                } catch (Exception ee) {
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: " + ee.toString());
                }
                viewHolderAd.adButton.setText(nativeAd.getAdCallToAction());
                // Registers adClick as the ad's clickable area, so the ad SDK handles those taps,
                // not PredefinedClickListener.
                nativeAd.registerViewForInteraction(viewHolderAd.adClick);
                View nativeChoiseView = new AdChoicesView(context, nativeAd, true);
                if (nativeChoiseView != null) {
                    // Holders are recycled, so the previous AdChoices view is removed first;
                    // otherwise each rebind would stack another one in the container.
                    viewHolderAd.adChoise.removeAllViews();
                    viewHolderAd.adChoise.addView(nativeChoiseView);
                }
                break;
            case VIEW_TYPE_GRID_ITEM:
                ViewHolderGridItem viewHolderGridItem = (ViewHolderGridItem) holder;
                // Maps adapter positions after the ad back to icon indexes. With an ad, position 3
                // becomes index 2 and loads predefined_3, while positions 0 and 1 load
                // predefined_1 and predefined_2 unchanged. The selection check below compares
                // against this index.
                if ((nativeAd != null) && (position > NATIVE_POSITION)) {
                    position--;
                }
                imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("predefined_" + (position + 1), "drawable", context.getPackageName()), viewHolderGridItem.iconPreview, loaderDisplayOptions);
                /* if this position is selected, show the selected highlight */
                if (selectedIcon == position) {
                    viewHolderGridItem.iconSelect.setVisibility(View.VISIBLE);
                } else {
                    viewHolderGridItem.iconSelect.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        if (nativeAd != null) {
            // Adds one row for the ad on top of the icon count.
            return context.getResources().getInteger(R.integer.number_of_predefined_icons) + 1;
        } else {
            return context.getResources().getInteger(R.integer.number_of_predefined_icons);
        }
    }


    public class ViewHolderGridItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconPreview;
        ImageView iconSelect;

        public ViewHolderGridItem(View itemView) {
            super(itemView);
            iconPreview = (ImageView) itemView.findViewById(R.id.predefined_icon);
            iconSelect = (ImageView) itemView.findViewById(R.id.icon_item_select);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the same mapping as binding: tapping adapter position 4 with an ad reports icon
            // index 3. Position NATIVE_POSITION is bound to ViewHolderAd, which has no click
            // listener, so it does not reach this method.
            if ((nativeAd != null) && (getAdapterPosition() > NATIVE_POSITION)) {
                predefinedClickListener.predefinedClickListener(v, getAdapterPosition() - 1);
            } else {
                predefinedClickListener.predefinedClickListener(v, getAdapterPosition());
            }

        }
    }


    /**
     * Holds the ad row's title, media, call-to-action text and AdChoices container, plus the area
     * that is registered for ad clicks.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        RelativeLayout adClick;
        TextView adTitle;
        MediaView adImage;
        TextView adButton;
        RelativeLayout adChoise;

        public ViewHolderAd(View itemView) {
            super(itemView);

            adClick = (RelativeLayout) itemView.findViewById(R.id.list_native_click);
            adTitle = (TextView) itemView.findViewById(R.id.list_native_title);
            adImage = (MediaView) itemView.findViewById(R.id.list_native_media);
            adButton = (TextView) itemView.findViewById(R.id.list_native_cta);
            adChoise = (RelativeLayout) itemView.findViewById(R.id.list_native_choise);
        }
    }


    /**
     * selectedIcon holds an icon index; with an ad it is turned into an adapter position before
     * notifying. Indexes below NATIVE_POSITION stay the same, and larger ones gain one. Moving
     * from index 1 to index 2 refreshes adapter positions 1 and 3. The old row is notified before
     * the field changes and the new row after, and negative values notify nothing.
     */
    public void setSelectedIcon(int selectedIcon) {
        if (nativeAd != null) {
            /* icons from NATIVE_POSITION on are shifted by one because of the ad */
            if ((this.selectedIcon < NATIVE_POSITION) && (this.selectedIcon >= 0)) {
                notifyItemChanged(this.selectedIcon);
            } else if (this.selectedIcon >= 0) {
                notifyItemChanged(this.selectedIcon + 1);
            }
            this.selectedIcon = selectedIcon;
            if ((this.selectedIcon < NATIVE_POSITION) && (this.selectedIcon >= 0)) {
                notifyItemChanged(this.selectedIcon);
            } else if (this.selectedIcon >= 0) {
                notifyItemChanged(this.selectedIcon + 1);
            }
        } else {
            if (this.selectedIcon >= 0) {
                notifyItemChanged(this.selectedIcon);
            }
            this.selectedIcon = selectedIcon;
            if (this.selectedIcon >= 0) {
                notifyItemChanged(this.selectedIcon);
            }

        }
    }


   /* predefined click listener init */
    private PredefinedClickListener predefinedClickListener;

    /**
     * Interface to help processing predefined icon list selection on container parent
     * The interface help parent component or activity to implement the processing.
     */
    public interface PredefinedClickListener {
        void predefinedClickListener(View itemView, int itemPosition);
    }

    @Override
    public void onWAMSNativeReady(String s) {
        // Detaches the previous ad from the views it was registered on before it is replaced.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        nativeAd = WAMS.getInstance().getNativeAd(context, context.getString(R.string.Native));
        // A full refresh is needed because both the item count and the view types change once an
        // ad is present.
        notifyDataSetChanged();
    }
}
