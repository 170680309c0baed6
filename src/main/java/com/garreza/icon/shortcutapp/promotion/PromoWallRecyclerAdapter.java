/*
 * A RecyclerView adapter that shows one row per promoted app, with the title and icon taken from
 * the lists passed in. The constructor sets up the shared ImageLoader and the display options.
 * onCreateViewHolder inflates promo_wall_item, onBindViewHolder fills a row by position, and each
 * ViewHolder sends taps back to the ListViewClickListener with the row position.
 */
package com.garreza.icon.shortcutapp.promotion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garreza.icon.shortcutapp.R;

import java.util.ArrayList;

public class PromoWallRecyclerAdapter extends RecyclerView.Adapter<PromoWallRecyclerAdapter.ViewHolder>{
    Context mContext;
    private ListViewClickListener itemClickListener;
    ArrayList<String> appTitles, appIconLinks, appMarketLinks, appCategories;
    int numberOfElements;
    DisplayImageOptions options;

    /**
     * The four lists must be equally long and in the same order: getItemCount uses the market-link
     * list, so a shorter title or icon list would go out of range in onBindViewHolder.
     */
    public PromoWallRecyclerAdapter(Context context, ListViewClickListener aItemClickListener, ArrayList<String> aAppLatestTitles,
                                    ArrayList<String> aAppLatestIconLinks, ArrayList<String> aAppLatestMarketLinks,
                                    ArrayList<String> aAppCategories) {
        mContext = context;
        itemClickListener = aItemClickListener;

        // 1048576 bytes gives a 1 MiB LRU memory cache for decoded images.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCache(new LruMemoryCache(1048576))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();

        ImageLoader.getInstance().init(config);

        // The loading drawable covers icons that are still downloading, that have empty links, or
        // that fail to load.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.loading) // resource or drawable
                .showImageOnFail(R.drawable.loading) // resource or drawable
                .cacheInMemory(true)
                .build();

        appTitles = aAppLatestTitles;
        appIconLinks = aAppLatestIconLinks;
        appMarketLinks = aAppLatestMarketLinks;
        appCategories = aAppCategories;
        numberOfElements = aAppLatestMarketLinks.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtlatestAppTitle;
        ImageView latestAppIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable, not only the icon or the title.
            itemView.setOnClickListener(this);
            txtlatestAppTitle = (TextView) itemView.findViewById(R.id.latestAppTitle);
            latestAppIcon = (ImageView) itemView.findViewById(R.id.latestAppIcon);
        }

        @Override
        public void onClick(View v) {
            // The listener receives the holder's current position, which the activity uses to
            // index its market links.
            itemClickListener.listViewClickListener(v, getPosition());
        }
    }

    public interface ListViewClickListener {
        public void listViewClickListener(View v, int position);
    }

    @Override
    public PromoWallRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_wall_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(sView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PromoWallRecyclerAdapter.ViewHolder holder, int position) {
        holder.txtlatestAppTitle.setText(appTitles.get(position));
        // Icons load asynchronously with the options built in the constructor.
        ImageLoader.getInstance().displayImage(appIconLinks.get(position), holder.latestAppIcon, options);
    }

    @Override
    public int getItemCount() {
        // The row count follows the market-link list, which is the list the click handler indexes.
        return appMarketLinks.size();
    }
}
