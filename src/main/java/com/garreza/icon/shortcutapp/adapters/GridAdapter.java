/*
 * Feeds a grid of choosable images in one of five modes, shape, background, sticker, frame or
 * glow, fixed by the constructor. Each cell's drawable is found by a numbered resource name and
 * displayed through ImageLoader. The constructor asks WAMS for a native ad; when onWAMSNativeReady
 * supplies it, one ad row is inserted at adapter position 2, the count grows by one and every cell
 * rebinds. Callers deal only in item indexes: clicks report indexes with the ad row removed,
 * setItemSelected maps an index to adapter positions, and binding maps back, so all three must
 * keep the same shift rule.
 */
package com.garreza.icon.shortcutapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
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

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WAMSNativeListener {

    /**
     * Callers pass these same numbers as selectedMode; StickerActivity, for example, passes 2 for
     * stickers. Each mode selects a drawable name prefix in onBindViewHolder and an item-count
     * resource in getItemCount.
     */
    private static final int MODE_SHAPE = 0;
    private static final int MODE_BG = 1;
    private static final int MODE_STICKER = 2;
    private static final int MODE_FRAME = 3;
    private static final int MODE_GLOW = 4;

    /**
     * Null until onWAMSNativeReady fetches an ad. While it is null there is no ad row, and adapter
     * positions equal item indexes.
     */
    NativeAd nativeAd;

    /**
     * Adapter position of the ad. onClick, onBindViewHolder and setItemSelected map item indexes
     * around it.
     */
    private static final int NATIVE_POSITION = 2;

    public static final int VIEW_TYPE_AD = 0;
    public static final int VIEW_TYPE_GRID_ITEM = 1;

    /**
     * Each GridAdapter keeps its own listener; its constructor or setItemClickListener sets it.
     */
    private ItemClickListener itemClickListener;
    private int SELECTED_MODE = MODE_SHAPE;

    /**
     * Holds an item index, not an adapter position: it excludes the ad row, so with an ad loaded,
     * item 2 sits at adapter position 3.
     */
    private int itemSelected = 0;

    Context context;
    ImageLoaderConfiguration loaderConfiguration;
    ImageLoader imageLoader;
    DisplayImageOptions loaderDisplayOptions;

//    native Ad

    @Override
    public int getItemViewType(int position) {
        // Before an ad arrives, position 2 is an ordinary grid cell. The view type there changes
        // when onWAMSNativeReady calls notifyDataSetChanged.
        if (nativeAd != null && position == NATIVE_POSITION) {
            return VIEW_TYPE_AD;
        }

        return VIEW_TYPE_GRID_ITEM;
    }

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

//    Grid

    public class ViewHolderGridItem extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView gridItemImage;
        ImageView gridItemSelector;

        public ViewHolderGridItem(View itemView) {
            super(itemView);

            gridItemImage = (ImageView) itemView.findViewById(R.id.grid_item_image);
            // Only the image takes clicks, not the selector overlay or the rest of the cell.
            gridItemImage.setOnClickListener(this);

            gridItemSelector = (ImageView) itemView.findViewById(R.id.grid_item_selector);
        }

        @Override
        public void onClick(View v) {
            // Adapter positions after the ad are shifted down by one, so the listener always gets
            // an item index. For example, adapter position 5 reports item 4, while positions 0 and
            // 1 pass through unchanged.
            if (nativeAd != null && getAdapterPosition() > NATIVE_POSITION) {
                itemClickListener.listViewClickListener(v, getAdapterPosition() - 1);
            } else {
                itemClickListener.listViewClickListener(v, getAdapterPosition());
            }
        }
    }


    public GridAdapter(Context context, ItemClickListener listener, int selectedMode, int selectedItem) {
        this.context = context;
        this.itemClickListener = listener;
        this.SELECTED_MODE = selectedMode;
        this.itemSelected = selectedItem;

        // Each new adapter initialises the shared ImageLoader singleton with this context's
        // configuration. The display options decode to ARGB_8888 and skip memory and disk caching.
        loaderConfiguration = new ImageLoaderConfiguration.Builder(this.context).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();

        // The ad is requested once per adapter, with this adapter as the listener, so
        // onWAMSNativeReady is called back here.
        WAMS.getInstance().loadNative(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case VIEW_TYPE_AD:
                View adView = mInflater.inflate(R.layout.list_native_ad, parent, false);
                viewHolder = new ViewHolderAd(adView);
                break;
            case VIEW_TYPE_GRID_ITEM:
                View sView = mInflater.inflate(R.layout.grid_item, parent, false);
                viewHolder = new ViewHolderGridItem(sView);
                break;
            // Any unknown view type gets the grid cell layout.
            default:
                View dView = mInflater.inflate(R.layout.grid_item, parent, false);
                viewHolder = new ViewHolderGridItem(dView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_AD:
                ViewHolderAd viewHolderAd = (ViewHolderAd) holder;

                // Titles longer than 35 characters are cut to their first 32 plus "...", so a
                // 40-character title shows as 35 characters.
                String title = nativeAd.getAdTitle();
                if (title.length() > 35) {
                    title = title.substring(0, 32) + "...";
                }
                viewHolderAd.adTitle.setText(title);

                // If the ad's media cannot be attached, the failure is logged and the rest of the
                // row is still bound.
                try {
                    viewHolderAd.adImage.setNativeAd(nativeAd);
                } catch (Exception e) {
                    Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
                }

                viewHolderAd.adButton.setText(nativeAd.getAdCallToAction());

                // Registers the ad row's click area so that taps on it go to the ad, not to the
                // grid's listener.
                nativeAd.registerViewForInteraction(viewHolderAd.adClick);

                View adChoiseView = new AdChoicesView(context, nativeAd, true);

                if (adChoiseView != null) {
                    // The holder is reused across binds, so any earlier AdChoices view is cleared
                    // before the new one is added.
                    viewHolderAd.adChoise.removeAllViews();
                    viewHolderAd.adChoise.addView(adChoiseView);
                }

                break;
            case VIEW_TYPE_GRID_ITEM:
                ViewHolderGridItem viewHolderGridItem = (ViewHolderGridItem) holder;

//                Position in case of native ads
                int pos;
                // With an ad, adapter position 3 maps to item 2 and position 4 to item 3. Without
                // an ad, and at positions 0 and 1, the position is already the item index.
                if (nativeAd != null && position > NATIVE_POSITION) {
                    pos = position - 1;
                } else {
                    pos = position;
                }
//                Set image for case
                switch (SELECTED_MODE) {
                    case MODE_SHAPE:
                        imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("shape_" + pos, "drawable", context.getPackageName()),
                                viewHolderGridItem.gridItemImage,
                                loaderDisplayOptions);

                        break;
                    case MODE_BG:
                        imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("background_" + pos, "drawable", context.getPackageName()),
                                viewHolderGridItem.gridItemImage,
                                loaderDisplayOptions);

                        break;
                    case MODE_STICKER:
                        // Sticker, frame and glow modes give item 0 the item_nothing drawable, so
                        // their numbered drawables start at 1; shape and background modes start at
                        // 0.
                        if (pos == 0) {
                            imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("item_nothing", "drawable", context.getPackageName()),
                                    viewHolderGridItem.gridItemImage,
                                    loaderDisplayOptions);
                        } else {
                            imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("sticker_" + pos, "drawable", context.getPackageName()),
                                    viewHolderGridItem.gridItemImage,
                                    loaderDisplayOptions);
                        }
                        break;
                    case MODE_FRAME:
                        if (pos == 0) {
                            imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("item_nothing", "drawable", context.getPackageName()),
                                    viewHolderGridItem.gridItemImage,
                                    loaderDisplayOptions);
                        } else {
                            imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("frame_" + pos, "drawable", context.getPackageName()),
                                    viewHolderGridItem.gridItemImage,
                                    loaderDisplayOptions);
                        }
                        break;
                    case MODE_GLOW:
                        if (pos == 0) {
                            imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("item_nothing", "drawable", context.getPackageName()),
                                    viewHolderGridItem.gridItemImage,
                                    loaderDisplayOptions);
                        } else {
                            imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("glow_" + pos, "drawable", context.getPackageName()),
                                    viewHolderGridItem.gridItemImage,
                                    loaderDisplayOptions);
                            // Glow items other than item 0 get the grid_item_bg_color background.
                            // API 23 and up reads the color with Context.getColor, and older
                            // releases read it through Resources.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                viewHolderGridItem.gridItemImage.setBackgroundColor(context.getColor(R.color.grid_item_bg_color));
                            } else {
                                viewHolderGridItem.gridItemImage.setBackgroundColor(context.getResources().getColor(R.color.grid_item_bg_color));
                            }
                        }
                        break;
                }
                // The marker is shown on the cell whose item index equals itemSelected and hidden
                // on every other cell, so a recycled cell never keeps an old marker.
                if (itemSelected == pos) {
                    viewHolderGridItem.gridItemSelector.setVisibility(View.VISIBLE);
                } else {
                    viewHolderGridItem.gridItemSelector.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Takes an item index and converts it to adapter positions before notifying: items below 2
     * keep their position, and the rest move up one past the ad. For example, changing from item 1
     * to item 4 with an ad loaded rebinds positions 1 and 5. The old position is notified before
     * itemSelected changes, so both cells redraw.
     */
    public void setItemSelected(int posSelected) {
        if (nativeAd != null) {
            if (itemSelected < NATIVE_POSITION) {
                notifyItemChanged(itemSelected);
            } else {
                notifyItemChanged(itemSelected + 1);
            }


            itemSelected = posSelected;

            if (itemSelected < NATIVE_POSITION) {
                notifyItemChanged(itemSelected);
            } else {
                notifyItemChanged(itemSelected + 1);
            }
        } else {
            notifyItemChanged(itemSelected);
            itemSelected = posSelected;
            notifyItemChanged(itemSelected);
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;

        // Counts come from one integer resource per mode, plus one row for the ad once it is
        // loaded. For example, a number_of_stickers of 20 gives 21 rows with an ad and 20 without.
        // An unknown mode gives 0 rows.
        if (nativeAd != null) {
            switch (SELECTED_MODE) {
                case MODE_SHAPE:
                    size = context.getResources().getInteger(R.integer.number_of_shapes) + 1;
                    break;
                case MODE_BG:
                    size = context.getResources().getInteger(R.integer.number_of_backgrounds) + 1;
                    break;
                case MODE_STICKER:
                    size = context.getResources().getInteger(R.integer.number_of_stickers) + 1;
                    break;
                case MODE_FRAME:
                    size = context.getResources().getInteger(R.integer.number_of_frames) + 1;
                    break;
                case MODE_GLOW:
                    size = context.getResources().getInteger(R.integer.number_of_glows) + 1;
                    break;
            }
        } else {
            switch (SELECTED_MODE) {
                case MODE_SHAPE:
                    size = context.getResources().getInteger(R.integer.number_of_shapes);
                    break;
                case MODE_BG:
                    size = context.getResources().getInteger(R.integer.number_of_backgrounds);
                    break;
                case MODE_STICKER:
                    size = context.getResources().getInteger(R.integer.number_of_stickers);
                    break;
                case MODE_FRAME:
                    size = context.getResources().getInteger(R.integer.number_of_frames);
                    break;
                case MODE_GLOW:
                    size = context.getResources().getInteger(R.integer.number_of_glows);
                    break;
            }
        }

        return size;
    }

    @Override
    public void onWAMSNativeReady(String s) {
        // The previous ad is unregistered from its view before it is replaced, so only the new ad
        // is tied to the ad row.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }

        nativeAd = WAMS.getInstance().getNativeAd(context, context.getString(R.string.Native));

        // A full refresh is needed because both the item count and the view type at position 2
        // change.
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void loadNativeAd() {
        // Only rebinds position 2 and does not request a new ad. Without an ad, that position is a
        // grid cell, which is simply redrawn.
        notifyItemChanged(NATIVE_POSITION);
    }

    public interface ItemClickListener {
        void listViewClickListener(View v, int position);
    }
}
