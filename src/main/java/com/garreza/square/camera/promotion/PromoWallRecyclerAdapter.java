/*
 * Binds each promoted app's title and icon into a RecyclerView row from parallel lists passed by
 * the caller, and sends row taps back through ListViewClickListener with the row position. The
 * lists are stored by reference, not copied. The constructor configures the shared ImageLoader and
 * its display options, and onBindViewHolder uses them to load icons from their links.
 */
package com.garreza.square.camera.promotion;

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
import com.garreza.square.camera.R;

import java.util.ArrayList;

public class PromoWallRecyclerAdapter extends RecyclerView.Adapter<PromoWallRecyclerAdapter.ViewHolder> {
    /**
     * Receives every row tap; it is called from each ViewHolder's onClick.
     */
    private ListViewClickListener itemClickListener;
    Context mContext;
    ArrayList<String>appTitles;
	ArrayList<String>appIconLinks;
	ArrayList<String>appMarketLinks;
	ArrayList<String>appCategories;
	/**
	 * Set once in the constructor; getItemCount reads the list size directly instead.
	 */
	int numberOfElements;
	DisplayImageOptions options;
	
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtlatestAppTitle;
        ImageView latestAppIcon;
        
        public ViewHolder(View v) {
            super(v);
            // The whole row view is the click target, not just the icon or title.
            v.setOnClickListener(this);
            txtlatestAppTitle = (TextView) v.findViewById(R.id.latestAppTitle);
            latestAppIcon = (ImageView) v.findViewById(R.id.latestAppIcon);
        }

        public void onClick(View v) {
            // The position indexes the same lists the caller passed in, so the listener can look
            // up that app's data.
            itemClickListener.listViewClickListener(v, getPosition());
        }
    }
    
    public PromoWallRecyclerAdapter(Context ctx, ListViewClickListener clickListener, 
    		ArrayList<String> appTitles, ArrayList<String>appIconLinks, 
    		ArrayList<String>appMarketLinks, ArrayList<String>appCategories) {
    	this.mContext = ctx;
    	itemClickListener = clickListener;
    	
    	// Memory cache is limited to 1,048,576 bytes (1 * 1024 * 1024); disk cache files are named
    	// by hash code.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
		.memoryCache(new LruMemoryCache(1 * 1024 * 1024))
        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
        .build();
		
		ImageLoader.getInstance().init(config);
		
		// The loading drawable is shown while an icon loads, for empty links and on failure.
		options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.loading)
		        .showImageForEmptyUri(R.drawable.loading)
		        .showImageOnFail(R.drawable.loading)
		        .cacheInMemory(true)
		        .build();
        
        this.appTitles = appTitles;
    	this.appIconLinks = appIconLinks;
    	this.appMarketLinks = appMarketLinks;
    	this.appCategories = appCategories;
    	this.numberOfElements = appMarketLinks.size();
    }
    
    @Override
    public PromoWallRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.promo_wall_item, parent, false);
        return new ViewHolder(sView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    	// appTitles and appIconLinks must be at least as long as appMarketLinks, because the row
    	// count comes from that list.
    	holder.txtlatestAppTitle.setText(this.appTitles.get(position));
    	ImageLoader.getInstance().displayImage(this.appIconLinks.get(position), holder.latestAppIcon, options);
    }

    @Override
    public int getItemCount() {
        // Row count follows the market link list, the same list PromoWall indexes when a row is
        // tapped.
        return this.appMarketLinks.size();
    }

    public interface ListViewClickListener {
        public void listViewClickListener(View v, int position);
    }
}
