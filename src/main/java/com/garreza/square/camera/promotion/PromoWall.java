/*
 * Shows a cross-promotion wall: a list of other apps plus an optional single featured app, each
 * opening its store link when tapped. onCreate binds the views, then an AsyncTask builds a
 * PromoWallParser on a background thread to download and parse the promotion XML, and back on the
 * UI thread fills the RecyclerView and the featured panel from the parser's public fields. The
 * promoParser field is the state shared between the background step, the result handler and the
 * click handlers, which index its lists by row position. Leaving the screen goes through a WAMS
 * interstitial tied to the Back action, and a WAMS banner is placed in BannerHolder when WAMS
 * reports it ready.
 */
package com.garreza.square.camera.promotion;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garreza.square.camera.R;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.IOException;
import java.net.MalformedURLException;

public class PromoWall extends WAMSActivity implements View.OnClickListener,
		PromoWallRecyclerAdapter.ListViewClickListener {
	// - Back Button
	ImageView backButton;
	
	// - Promo & Banner Layers
	RelativeLayout BannerHolder;
	
	// - Empty List Message
	TextView emptyListTextView;
		
	// - Cross Promotion Wall components
	PromoWallParser promoParser;
	/**
	 * Stays hidden until the download task starts; onPostExecute decides whether it or the empty
	 * message is shown.
	 */
	RecyclerView promoRecycler;
	PromoWallRecyclerAdapter promoRecyclerAdapter;
	
	// - One App Promotion components
	RelativeLayout oneAppLayout;
	View oneAppView;
	ImageView onePromoGraphicImage;
	TextView oneAppTitle;
	LinearLayout oneButton;
	DisplayImageOptions options;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_wall);
        
        // Must run before the task is started, because onPreExecute and onPostExecute use the
        // views bound here.
        initialize();
        
        // DOWNLOAD APPS
        new DownloadCrossPromotionApps().execute(new Integer[0]);    
    }
    
    void initialize()
    {
    	BannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
		backButton = (ImageView) findViewById(R.id.promo_back_button);
		backButton.setOnClickListener(this);
		
		emptyListTextView = (TextView) findViewById(R.id.emptyListText);

        promoRecycler = (RecyclerView) findViewById(R.id.promo_recycler);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        promoRecycler.setHasFixedSize(true);
        
        promoRecycler.setLayoutManager(llm);
		promoRecycler.setItemAnimator(new DefaultItemAnimator());

		// Neither the list nor the empty message is shown until the download outcome is known.
		promoRecycler.setVisibility(View.GONE);
		emptyListTextView.setVisibility(View.GONE);

		// GET ONE APP COMPONENTS
		oneAppLayout = (RelativeLayout)findViewById(R.id.promo_app);
		// The featured-app panel is shown only if the parser reports a usable featured app.
		oneAppLayout.setVisibility(View.GONE);
		
		oneAppView = findViewById(R.id.one_app_promo_layer);
		// These child views are looked up inside the featured layer, not the whole activity
		// layout.
		onePromoGraphicImage = (ImageView) oneAppView.findViewById(R.id.one_app_promo_feature);
		oneAppTitle = (TextView) oneAppView.findViewById(R.id.one_app_title);
		oneButton = (LinearLayout) oneAppView.findViewById(R.id.one_app_button);
    }

    @Override
	public void onClick(View v) {
		switch(v.getId())
		{
			// Only the back button is registered with this listener, so no other IDs are handled.
			case R.id.promo_back_button:
				onBackPressed();
				break;
		}
	}
    
	@Override
	public void onAppStartLoaded(int status, ProviderManager providerManager) {
		
	}
	
	@Override
	public void onAppStartReady(boolean isShown) {
		
	}
	
	@Override
	public void onAppStartAllFailed() {
		
	}
	
	@Override
	public void onWAMSBannerReady(String actionID) {
		// addBanner may return null; the holder's previous content is replaced only when a new
		// banner view exists.
		View bannerVW = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
		if(bannerVW!=null)
		{
			BannerHolder.removeAllViews();
			BannerHolder.addView(bannerVW);
		}
	}
	
	@Override
	public void onBackPressed() {
		// When showInterstitial returns false the screen closes at once; otherwise closing waits
		// for onInterstitialClose.
		if(!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this))
		{
			finish();
		}
	}
	
	@Override
	public void onInterstitialClose(String actionID) {
		// Only the interstitial started under the Back action ID closes the screen, matched
		// case-insensitively.
		if(actionID.equalsIgnoreCase(getString(R.string.Back)))
		{
			finish();
		}
	}

	@Override
	public void listViewClickListener(View v, int position) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
    	// The position indexes appMarketLinks, which the parser fills in step with appTitles, so
    	// the tapped row and its link refer to the same app.
    	intent.setData(Uri.parse(promoParser.appMarketLinks.get(position)));
    	Log.v("LINK_TEST", promoParser.appMarketLinks.get(position));
    	try {
			startActivity(intent);	
    	} catch (ActivityNotFoundException anf) {
    		Toast.makeText(getApplicationContext(),
					"Error while starting Google Play Store, please try again later!",
					Toast.LENGTH_SHORT).show();
		}
	}

	// Number of parsed apps; the category argument is ignored
	int getNumberOfElements(String category)
	{
		return promoParser.appMarketLinks.size();
	}
	
	// GET XML WITH CROSS PROMOTION CONTENT AND BUILD ADAPTER
	class DownloadCrossPromotionApps extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Non-cancelable, so it stays up until onPostExecute dismisses it.
		 */
		ProgressDialog dialog;
		String errorMessage = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			emptyListTextView.setVisibility(View.GONE);
			// The list is shown while loading; the failure branch of onPostExecute hides it again.
			promoRecycler.setVisibility(View.VISIBLE);

			dialog = new ProgressDialog(PromoWall.this, 0);
			dialog.setMessage("Loading application list...");
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// 1 means parseXML returned normally, which it does only after keeping at least one
			// app, so the list has entries.
			if (result == 1) {
				// oneAppExists is 1 only when a oneApp element was parsed, its download finished
				// without error and its link does not point to this app.
				if (promoParser == null || promoParser.oneAppExists != 1) {
					oneAppLayout.setVisibility(View.GONE);
				} else {
					try {
						// Memory cache is limited to 1 * 1024 * 1024 = 1,048,576 bytes; disk cache
						// files are named by hash code.
						ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PromoWall.this)
						.memoryCache(new LruMemoryCache(1 * 1024 * 1024))
				        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				        .build();
						
						ImageLoader.getInstance().init(config);
						
						// The loading drawable stands in while loading, when the URI is empty and
						// when loading fails.
						options = new DisplayImageOptions.Builder()
						        .showImageOnLoading(R.drawable.loading)
						        .showImageForEmptyUri(R.drawable.loading)
						        .showImageOnFail(R.drawable.loading)
						        .cacheInMemory(true)
						        .build();
			            
			        	ImageLoader.getInstance().displayImage(promoParser.onePromoGraphic, onePromoGraphicImage, options);	
						oneAppTitle.setText(promoParser.oneTitle);
				    	
						oneButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
						    	// The link is read from promoParser when tapped, not when the
						    	// listener is created.
						    	intent.setData(Uri.parse(promoParser.oneMarketLink));
						    	
						    	try {
									startActivity(intent);	
						    	} catch (ActivityNotFoundException anf) {
						    		Toast.makeText(getApplicationContext(),
											"Error while starting Google Play Store, please try again later!",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
						
						oneAppLayout.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						// Any failure while setting up the panel only hides it, so the list setup
						// below still runs.
						oneAppLayout.setVisibility(View.GONE);
					}
				}
				
				// The parser creates its lists in its constructor, so these checks only fail when
				// promoParser itself is null.
				if (promoParser == null
						|| promoParser.appCategories == null
						|| promoParser.appTitles == null) {
					//Do nothing!
				} else {
					try {
						// The activity is passed as the click listener, so row taps arrive in
						// listViewClickListener.
						promoRecyclerAdapter = new PromoWallRecyclerAdapter(getApplicationContext(), 
								PromoWall.this,
								promoParser.appTitles, 
								promoParser.appIconLinks,
								promoParser.appMarketLinks, 
								promoParser.appCategories);
						promoRecycler.setAdapter(promoRecyclerAdapter);
						emptyListTextView.setVisibility(View.GONE);
						promoRecycler.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						// Uses the exception message when present, otherwise a label for the
						// exception's type; the list stays as onPreExecute left it.
						if (e.getMessage() != null) {
							errorMessage = e.getMessage();
						} else {
							if (e instanceof NullPointerException) {
								errorMessage = "NullPointerException";
							} else {
								if (e instanceof IOException) {
									errorMessage = "IOException";
								} else {
									if (e instanceof MalformedURLException) {
										errorMessage = "MalformedURLException";
									} else {
										errorMessage = "Exception";
									}
								}
							}
						}
					}
				}
			}

			else {
				Log.v("VISIBILITY_TEST", "don't show!");
				// Result -1: any parse failure, including the case where no app was kept, shows
				// the empty message instead of the list.
				emptyListTextView.setVisibility(View.VISIBLE);
				promoRecycler.setVisibility(View.GONE);
			}

			
			// Runs on both result paths, so the dialog never stays on screen; the reference is
			// then cleared.
			if(dialog!=null)
			{
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// Assigned on the background thread; AsyncTask calls onPostExecute on the UI thread
			// only after this method returns, so the field is set by then.
			promoParser = new PromoWallParser(PromoWall.this);
			
			try {
				promoParser.parseXML();
			} catch (Exception e) {
				if (e.getMessage() != null) {
					errorMessage = e.getMessage();
				} else {
					if (e instanceof NullPointerException) {
						errorMessage = "NullPointerException";
					} else {
						if (e instanceof IOException) {
							errorMessage = "IOException";
						} else {
							if (e instanceof MalformedURLException) {
								errorMessage = "MalformedURLException";
							} else {
								errorMessage = "Exception";
							}
						}
					}
				}
				
				// Every exception, including the one parseXML throws for an empty list, maps to
				// -1.
				return -1;
			}
			
			return 1;
		}
		
	}


}
