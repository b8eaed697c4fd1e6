/*
 * Shows one saved favorite story at a time in a three-page ViewFlipper and lets the user swipe
 * between neighbouring favorites, change text size, share the story's link or delete it. Favorites
 * are read from MainActivity.l_path into an RssReader. position indexes its item list, and setList
 * copies the current item's map into myList, which sharing and deleting read. init builds the
 * views and web clients, setData loads the first pages, and the fling handler then rotates story
 * URLs through page1, page2 and page3 so the visible page holds the current story with its
 * neighbours on either side. Deleting or pressing Back sets FragmentFavorites.l_NeedReload before
 * finishing.
 */
package com.quasavik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quasavik.app.Fragment.FragmentFavorites;
import com.quasavik.app.RssReader.FavoritesHandler;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.RssReader.RssReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoritesActivity extends ActionBarActivity {
	Loading customerDialog;
	WebView wv_data;
	TextView tv_data;
	/**
	 * position is the index of the shown story in l_data's item list. now_textsize holds one of
	 * the codes small, medium and big (1, 2, 3), the same values persisted under KEY_FONTS_SIZE.
	 */
	int position, now_textsize = 1, small = 1, medium = 2, big = 3;
	ImageButton btn_back, btn_share, btn_text, btn_detele;
	ImageView iv_photo, iv_done;
	/**
	 * Item map of the current story, refreshed by setList after each flip; read for the "title",
	 * "link" and "xml" keys.
	 */
	public HashMap<String, Object> myList;
	/**
	 * Set to this partway through init; onStop finishes the activity while it is still null.
	 */
	public Activity l_activity;
	/**
	 * Built at construction from the favorites stored under MainActivity.l_path; init calls
	 * readFavorites before getItem and getStory are used.
	 */
	public RssReader l_data = new RssReader(FavoritesHandler.getFavorites(MainActivity.l_path));
	ViewFlipper gl_viewFlipper;
	/**
	 * Set while a fling updates the pages; onFling returns early while it is true.
	 */
	boolean l_lock_flip = false;
	TextView btn_text_click;
	TextView btn_delete_click;
	TextView btn_share_click;
	
	/** Gesture Detection **/
	GestureDetector productGestureDetector;
	View.OnTouchListener productGestureListener;
	/**
	 * Which flipper child (1, 2 or 3, for page1 to page3) is showing. Children cycle in that
	 * order, so showNext goes 1→2→3→1 and showPrevious goes the other way.
	 */
	int gl_currentView = 1;
	WebView page1_wv_data;
	WebView page2_wv_data;
	WebView page3_wv_data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The index arrives as a string extra; a missing or non-numeric value throws, is
			// logged, and skips the remaining setup.
			position = Integer.parseInt(getIntent().getStringExtra("position"));
			init();
			setData();
			setList();
			setListener();
		} catch (Exception e) { LogHandler.log(e); }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Android calls onResume right after onCreate, so on first launch the layout, pages and
		// listeners are built a second time; each call replaces the content view and reloads the
		// pages.
		init();
		setData();
		setList();
		setListener();
	}
	
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Back closes the story and asks the favorites list to reload; other keys get their
		// default handling
        try {
            if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            	FragmentFavorites.l_NeedReload = true;
    			finish();
            }
		} catch (Exception e) { LogHandler.log(e); }
        
        // Back is reported as handled even when repeated, so a held-down Back never reaches the
        // default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// l_activity stays null only when init stopped before assigning it; the activity is then
		// finished rather than left stopped.
		if(l_activity==null)
			finish();
	}
	
	private void init() {
		try {
			// Calling setContentView again from onResume discards the previous views, so every
			// view reference below is looked up afresh.
			setContentView(R.layout.activity_favorites_story);
			CrashHandler.crashHandler.initial(this);
			final ActionBar actionBar = getSupportActionBar();
			
			// An empty preference falls back to small; a stored value other than 1, 2 or 3 leaves
			// the WebView's default font size in place further down.
			if(!SettingPreferences.getSharedPreferences(SettingPreferences.KEY_FONTS_SIZE).equals("")) {
				now_textsize = Integer.parseInt(SettingPreferences.getSharedPreferences(SettingPreferences.KEY_FONTS_SIZE));
			} else {
				now_textsize = small;
			}
			
			actionBar.setCustomView(R.layout.titlebar_favorites_story);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			gl_viewFlipper = (ViewFlipper)this.findViewById(R.id.viewFlipper);
			LinearLayout linearlayout = (LinearLayout)findViewById(R.id.linearlayout);
			// All three pages are found from the flipper's root view; page1 is the child shown
			// first, matching gl_currentView = 1.
			page1_wv_data = (WebView) gl_viewFlipper.getRootView().findViewById(R.id.page1_webView);
			
            // The detector is fed both by this layout's touch listener and by dispatchTouchEvent.
            productGestureDetector = new GestureDetector(this, new ProductGestureListener());
			productGestureListener = new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                return productGestureDetector.onTouchEvent(event);
	            }
	        };
	        linearlayout.setOnTouchListener(productGestureListener);
	        
			page2_wv_data = (WebView) gl_viewFlipper.getRootView().findViewById(R.id.page2_webView);
			page3_wv_data = (WebView) gl_viewFlipper.getRootView().findViewById(R.id.page3_webView);
			
	        gl_currentView = 1;
			l_activity = this;
			customerDialog = new Loading(l_activity);
			page1_wv_data.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wv_data = (WebView) findViewById(R.id.webView);
			btn_back = (ImageButton) findViewById(R.id.btn_back);
			iv_photo = (ImageView) findViewById(R.id.iv_photo);
			
			btn_text = (ImageButton) findViewById(R.id.btn_text);
			btn_share = (ImageButton) findViewById(R.id.btn_share);
			btn_detele = (ImageButton) findViewById(R.id.btn_detele);
			iv_done = (ImageView) findViewById(R.id.iv_done);
			btn_text_click = (TextView) findViewById(R.id.btn_text_click);
			btn_delete_click = (TextView) findViewById(R.id.btn_delete_click);
			btn_share_click = (TextView) findViewById(R.id.btn_share_click);
			
			// Must run before setData and setList, which read l_data's items.
			l_data.readFavorites();
			
			page1_wv_data.setWebViewClient(new WebViewClient() {
				// mailto links are handed to an ACTION_SEND intent with the address as recipient;
				// all other links load in this same page, scrolled to the top. Returning true
				// keeps the WebView from handling the URL itself.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.startsWith("mailto:"))
					{
						String email = url.replace("mailto:", "");
						Intent l_intent = new Intent(Intent.ACTION_SEND);
						l_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
						l_intent.setType("text/plain");
						try { startActivity(l_intent); } catch (Exception e) { LogHandler.log(e); }
					}
					else
					{
						view.loadUrl(url);
						page1_wv_data.scrollTo(0, 0);
					}
					return true;
				}

				// Only page1 shows the loading dialog, with a transparent background and made
				// non-cancellable so it stays until the page finishes or fails.
				public void onPageStarted(final WebView view, String url, Bitmap favicon) {
					customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					customerDialog.show();
					customerDialog.setCanceledOnTouchOutside(false);
					customerDialog.setCancelable(false);
				}

				public void onPageFinished(WebView view, String url) {
					customerDialog.dismiss();
				}
				
				// A load error closes the loading dialog and shows the no-network message; its OK
				// button ends the activity.
				public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
					customerDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(l_activity);
			    	builder.setMessage(getResources().getString(R.string.no_network));
			    	builder.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int id) {
			    			dialog.dismiss();
			    			finish();
			    		}
			    	});
			    	builder.create().show();
				}
			});
			
			page2_wv_data.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// page2 and page3 route links like page1 but show no loading dialog or error alert.
			page2_wv_data.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.startsWith("mailto:"))
					{
						String email = url.replace("mailto:", "");
						Intent l_intent = new Intent(Intent.ACTION_SEND);
						l_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
						l_intent.setType("text/plain");
						try { startActivity(l_intent); } catch (Exception e) { LogHandler.log(e); }
					}
					else
					{
						view.loadUrl(url);
						page2_wv_data.scrollTo(0, 0);
					}
					return true;
				}
			});
			
			page3_wv_data.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			page3_wv_data.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(url.startsWith("mailto:"))
					{
						String email = url.replace("mailto:", "");
						Intent l_intent = new Intent(Intent.ACTION_SEND);
						l_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
						l_intent.setType("text/plain");
						try { startActivity(l_intent); } catch (Exception e) { LogHandler.log(e); }
					}
					else
					{
						view.loadUrl(url);
						page3_wv_data.scrollTo(0, 0);
					}
					return true;
				}
			});
			
			// Applies the stored size to all three pages so a swipe never reveals a page in a
			// different size.
			if(now_textsize==small)
			{
				final WebSettings page1_webSettings = page1_wv_data.getSettings();
			    page1_webSettings.setDefaultFontSize(MainActivity.gl_small_textsize_title);
			    
			    final WebSettings page2_webSettings = page2_wv_data.getSettings();
			    page2_webSettings.setDefaultFontSize(MainActivity.gl_small_textsize_title);
			    
			    final WebSettings page3_webSettings = page3_wv_data.getSettings();
			    page3_webSettings.setDefaultFontSize(MainActivity.gl_small_textsize_title);
			}
			else if(now_textsize==medium)
			{
				final WebSettings page1_webSettings = page1_wv_data.getSettings();
			    page1_webSettings.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
			    
			    final WebSettings page2_webSettings = page2_wv_data.getSettings();
			    page2_webSettings.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
			    
			    final WebSettings page3_webSettings = page3_wv_data.getSettings();
			    page3_webSettings.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
			}
			else if(now_textsize==big)
			{
				final WebSettings page1_webSettings = page1_wv_data.getSettings();
			    page1_webSettings.setDefaultFontSize(MainActivity.gl_big_textsize_title);
			    
			    final WebSettings page2_webSettings = page2_wv_data.getSettings();
			    page2_webSettings.setDefaultFontSize(MainActivity.gl_big_textsize_title);
			    
			    final WebSettings page3_webSettings = page3_wv_data.getSettings();
			    page3_webSettings.setDefaultFontSize(MainActivity.gl_big_textsize_title);
			}
		} catch(Exception e) { LogHandler.log(e); }
	}

	@SuppressWarnings("unchecked")
	private void setList() {
		try {
			// An index outside the list throws, is logged, and leaves myList holding the previous
			// item.
			myList = (HashMap<String, Object>) l_data.getItem().get(position);
		} catch(Exception e) { LogHandler.log(e); }
	}
	
	private void setData() {
		try {
			// When offline no pages are loaded; the alert's OK closes the activity.
			if (!MainActivity.isOnline()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(l_activity);
		    	builder.setMessage(getResources().getString(R.string.no_network));
		    	builder.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			dialog.dismiss();
		    			finish();
		    		}
		    	});
		    	builder.create().show();
		    }
		    else 
		    {
				// The current story always goes into page1, its next neighbour into page2 and its
				// previous one into page3, matching gl_currentView = 1. For example, with 4 items
				// and position 3 (the last), page1 gets story 3 and page3 story 2, while page2 is
				// left unloaded.
				if(l_data.getItem().size()==1)
				{
					page1_wv_data.loadUrl(""+l_data.getStory(position));
				}
				else
				{
					if(position==0)
					{
						page1_wv_data.loadUrl(""+l_data.getStory(position));
						page2_wv_data.loadUrl(""+l_data.getStory(position+1));
					}
					else if(position==l_data.getItem().size()-1)
					{
						page1_wv_data.loadUrl(""+l_data.getStory(position));
						page3_wv_data.loadUrl(""+l_data.getStory(position-1));
					}
					else
					{
						page1_wv_data.loadUrl(""+l_data.getStory(position));
						page2_wv_data.loadUrl(""+l_data.getStory(position+1));
						page3_wv_data.loadUrl(""+l_data.getStory(position-1));
					}
				}
			}
		} catch (Exception e) { LogHandler.log(e); }
	}
	
	/**
	 * Undoes the delete button's confirmation state: shows the three actions and their labels
	 * again and hides the done icon. Called after each flip so a pending delete never carries over
	 * to another story.
	 */
	public void resetTitleBar() {
		try
		{
			btn_delete_click.setVisibility(View.VISIBLE);
			btn_share_click.setVisibility(View.VISIBLE);
			btn_text_click.setVisibility(View.VISIBLE);
			btn_detele.setVisibility(View.VISIBLE);
			btn_share.setVisibility(View.VISIBLE);
			btn_text.setVisibility(View.VISIBLE);
			iv_done.setVisibility(View.INVISIBLE);
		}
		catch(Exception e) { LogHandler.log(e); }
	}
	
	private void setListener() {
		try {
			btn_back.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			// Builds one explicit share intent per app that accepts plain text, so each app can
			// get text shaped for it.
			btn_share_click.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent l_intent = new Intent(Intent.ACTION_SEND);
					l_intent.setType("text/plain");
					
					List<ResolveInfo> l_targetList = getPackageManager().queryIntentActivities(l_intent, 0);
			    	ActivityInfo activityInfo;
			    	
			    	if (!l_targetList.isEmpty()) {
			    		List<Intent> l_shareIntentList = new ArrayList<Intent>();
			    		
			    		for (int i=0 ; i<l_targetList.size() ; i++) {
			    			Intent l_shareIntent = new Intent(Intent.ACTION_SEND);
			    			l_shareIntent.setType("text/plain");
			    			activityInfo = l_targetList.get(i).activityInfo;
			    			// Packages whose name contains "email" or "gm" get the title as
			    			// subject and the link as body; every other target gets "title - link"
			    			// as its text.
			    			if (activityInfo.packageName.contains("email")) {
			    	            l_shareIntent.putExtra(Intent.EXTRA_SUBJECT, ""+myList.get("title"));
			    	            l_shareIntent.putExtra(Intent.EXTRA_TEXT, ""+myList.get("link"));
			    			} else if (activityInfo.packageName.contains("gm")) {
			                    l_shareIntent.putExtra(Intent.EXTRA_SUBJECT, ""+myList.get("title"));
			                    l_shareIntent.putExtra(Intent.EXTRA_TEXT, ""+myList.get("link"));
			                } else if (activityInfo.packageName.contains("com.tencent.mobileqq")) {
			                    // Skip QQ's file transfer activity
			                    if (activityInfo.name.contains("com.tencent.mobileqq.activity.qfileJumpActivity")) {
			                    	continue;
			                    }
			                    l_shareIntent.putExtra(Intent.EXTRA_TEXT, myList.get("title")+" - "+myList.get("link"));
			                } else if (activityInfo.packageName.contains("com.tencent.mm")) {
			                    // Excluded like the activity above; continue skips adding any
			                    // intent for it.
			                    if (activityInfo.name.contains("com.tencent.mm.ui.tools.AddFavoriteUI")) {
			                    	continue;
			                    }
			                    l_shareIntent.putExtra(Intent.EXTRA_TEXT, myList.get("title")+" - "+myList.get("link"));
			                } else {
			                    l_shareIntent.putExtra(Intent.EXTRA_TEXT, myList.get("title")+" - "+myList.get("link"));
			                }
			    			l_shareIntent.setPackage(activityInfo.packageName);
			    			l_shareIntent.setClassName(activityInfo.packageName, activityInfo.name);
			    			l_shareIntentList.add(l_shareIntent);
			    		}
			    		
			    		// The first intent becomes the chooser's main target and the rest are
			    		// offered as extra initial intents, so each collected app appears once.
			    		Intent l_chooser = Intent.createChooser(l_shareIntentList.remove(0), "Share...");
			    		l_chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, l_shareIntentList.toArray(new Parcelable[] {}));
                        FavoritesActivity.this.startActivity(l_chooser);
			    	}
				}
			});
			btn_delete_click.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Deleting takes two taps: this hides the action buttons and shows iv_done,
					// which performs the delete.
					btn_delete_click.setVisibility(View.INVISIBLE);
					btn_share_click.setVisibility(View.INVISIBLE);
					btn_text_click.setVisibility(View.INVISIBLE);
					btn_detele.setVisibility(View.INVISIBLE);
					btn_share.setVisibility(View.INVISIBLE);
					btn_text.setVisibility(View.INVISIBLE);
					iv_done.setVisibility(View.VISIBLE);
				}
			});
			iv_done.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					FragmentFavorites.l_NeedReload = true;
					// Removes the entry keyed by the item's "xml" value, then rebuilds
					// FragmentFavorites' shared reader and data from storage so the list no longer
					// holds it; l_NeedReload tells that list to refresh.
					FavoritesHandler.deleteFavorites(MainActivity.l_path, ""+myList.get("xml"));
					FragmentFavorites.l_reader = new RssReader(FavoritesHandler.getFavorites(MainActivity.l_path));
					FragmentFavorites.l_reader.readFavorites();
					FragmentFavorites.gl_favorites_data = FragmentFavorites.l_reader.getItem();
					finish();
				}
			});
			btn_text_click.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each tap moves one step through small → medium → big → small. It applies the
					// new size to all three pages and persists it, so init starts from that size
					// next time.
					if(now_textsize==small)
			    	{
			    		final WebSettings page1_webSettings = page1_wv_data.getSettings();
			    	    page1_webSettings.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
			    
			    	    final WebSettings page2_webSettings = page2_wv_data.getSettings();
			    	    page2_webSettings.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
			    	    
			    	    final WebSettings page3_webSettings = page3_wv_data.getSettings();
			    	    page3_webSettings.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
			    	    
				    	SettingPreferences.setSharedPreferences(SettingPreferences.KEY_FONTS_SIZE, medium);
				    	now_textsize = medium;
			    	}
		    		else if(now_textsize==medium)
			    	{
		    			final WebSettings page1_webSettings = page1_wv_data.getSettings();
			    	    page1_webSettings.setDefaultFontSize(MainActivity.gl_big_textsize_title);
			    
			    	    final WebSettings page2_webSettings = page2_wv_data.getSettings();
			    	    page2_webSettings.setDefaultFontSize(MainActivity.gl_big_textsize_title);
			    	    
			    	    final WebSettings page3_webSettings = page3_wv_data.getSettings();
			    	    page3_webSettings.setDefaultFontSize(MainActivity.gl_big_textsize_title);
			    	    
			    	    SettingPreferences.setSharedPreferences(SettingPreferences.KEY_FONTS_SIZE, big);
				    	now_textsize = big;
			    	}
		    		else if(now_textsize==big)
			    	{
		    			final WebSettings page1_webSettings = page1_wv_data.getSettings();
			    	    page1_webSettings.setDefaultFontSize(MainActivity.gl_small_textsize_title);
			    
			    	    final WebSettings page2_webSettings = page2_wv_data.getSettings();
			    	    page2_webSettings.setDefaultFontSize(MainActivity.gl_small_textsize_title);
			    	    
			    	    final WebSettings page3_webSettings = page3_wv_data.getSettings();
			    	    page3_webSettings.setDefaultFontSize(MainActivity.gl_small_textsize_title);
			    	    
			    	    SettingPreferences.setSharedPreferences(SettingPreferences.KEY_FONTS_SIZE, small);
				    	now_textsize = small;
			    	}
				}
			});
		} catch (Exception e) { LogHandler.log(e); }
	}
	
	/** Gesture Detection **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Every event still reaches the views first; the detector's result is what is returned, so
		// swipes anywhere in the window are seen, even over the WebViews.
		super.dispatchTouchEvent(ev);
		return productGestureDetector.onTouchEvent(ev);
	}
	
	class ProductGestureListener extends SimpleOnGestureListener {        
        @Override
        public boolean onDown(MotionEvent e) 
        {
        	// Claiming the down event makes the detector report the gesture start as handled, so
        	// the fling that follows is still tracked.
        	return true;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
        {
        	
        	try
        	{
	        	//validate distance for top/down fling
	        	float swipeHDistance = e1.getY() - e2.getY();
	    		if(Math.abs(swipeHDistance)>250)
	    			return false;
	    		
	    		//prevent overlapping flips
				if(l_lock_flip)
					return true;
				
				// A rightward drag of over 200 px at over 200 px/s moves to the previous story. At
				// position 0 the animations are set but nothing flips.
				if((e2.getX() - e1.getX()) > 200 && Math.abs(velocityX) > 200) 
	        	{
	        		l_lock_flip = true;
	        		
	        		Animation inAnimation = AnimationUtils.loadAnimation(l_activity, R.anim.push_right_in);
					Animation outAnimation = AnimationUtils.loadAnimation(l_activity, R.anim.push_right_out);
					gl_viewFlipper.setInAnimation(inAnimation);
					gl_viewFlipper.setOutAnimation(outAnimation);
					if (position > 0)
					{
						// Stepping back keeps the layout invariant: the shown child holds story
						// position, the child after it in the cycle holds position+1, and the one
						// before it holds position-1, or an empty URL past the ends. For example,
						// from child 1 at position 2, child 3 is shown and position becomes 1;
						// page3 gets story 1, page1 story 2 and page2 story 0.
						gl_viewFlipper.showPrevious();
						position --;
						
						if(gl_currentView == 1)
						{
							page1_wv_data.loadUrl(""+l_data.getStory(position+1));
							if(position==0)
								page2_wv_data.loadUrl("");
							else
								page2_wv_data.loadUrl(""+l_data.getStory(position-1));
							page3_wv_data.loadUrl(""+l_data.getStory(position));
							gl_currentView = 3;
							// setList and resetTitleBar run after every flip so sharing, deleting
							// and the title bar follow the new position.
							setList();
							resetTitleBar();
							page1_wv_data.scrollTo(0, 0);
							page2_wv_data.scrollTo(0, 0);
							page3_wv_data.scrollTo(0, 0);
						}
						else if(gl_currentView == 2)
						{
							page1_wv_data.loadUrl(""+l_data.getStory(position));
							page2_wv_data.loadUrl(""+l_data.getStory(position+1));
							if(position==0)
								page3_wv_data.loadUrl("");
							else
								page3_wv_data.loadUrl(""+l_data.getStory(position-1));
							gl_currentView = 1;
							setList();
							resetTitleBar();
							page1_wv_data.scrollTo(0, 0);
							page2_wv_data.scrollTo(0, 0);
							page3_wv_data.scrollTo(0, 0);
						}
						else if(gl_currentView == 3)
						{
							if(position==0)
								page1_wv_data.loadUrl("");
							else
								page1_wv_data.loadUrl(""+l_data.getStory(position-1));
							page2_wv_data.loadUrl(""+l_data.getStory(position));
							page3_wv_data.loadUrl(""+l_data.getStory(position+1));
							gl_currentView = 2;
							setList();
							resetTitleBar();
							page1_wv_data.scrollTo(0, 0);
							page2_wv_data.scrollTo(0, 0);
							page3_wv_data.scrollTo(0, 0);
						}
					}
					// Released before leaving the branch, whether or not a flip happened.
					l_lock_flip = false;
	        	} 
	        	else if ((e1.getX() - e2.getX()) > 200 && Math.abs(velocityX) > 200)
	        	{
	        		Animation inAnimation = AnimationUtils.loadAnimation(l_activity, R.anim.push_left_in);
					Animation outAnimation = AnimationUtils.loadAnimation(l_activity, R.anim.push_left_out);
					gl_viewFlipper.setInAnimation(inAnimation);
					gl_viewFlipper.setOutAnimation(outAnimation);

					l_lock_flip = true;
					// Stepping forward mirrors the case above. For example, with 5 items and child
					// 1 showing position 2, child 2 is shown and position becomes 3; page1 keeps
					// story 2 as previous, page2 gets story 3 and page3 gets story 4.
					if (position < l_data.getItem().size()-1)
					{
						gl_viewFlipper.showNext();
						position ++;
						
						if(gl_currentView == 1)
						{
							page1_wv_data.loadUrl(""+l_data.getStory(position-1));
							page2_wv_data.loadUrl(""+l_data.getStory(position));
							if(position==l_data.getItem().size()-1)
								page3_wv_data.loadUrl("");
							else
								page3_wv_data.loadUrl(""+l_data.getStory(position+1));
							gl_currentView = 2;
							setList();
							resetTitleBar();
							page1_wv_data.scrollTo(0, 0);
							page2_wv_data.scrollTo(0, 0);
							page3_wv_data.scrollTo(0, 0);
						}
						else if(gl_currentView == 2)
						{
							if(position==l_data.getItem().size()-1)
								page1_wv_data.loadUrl("");
							else
								page1_wv_data.loadUrl(""+l_data.getStory(position+1));
							page2_wv_data.loadUrl(""+l_data.getStory(position-1));
							page3_wv_data.loadUrl(""+l_data.getStory(position));
							gl_currentView = 3;
							setList();
							resetTitleBar();
							page1_wv_data.scrollTo(0, 0);
							page2_wv_data.scrollTo(0, 0);
							page3_wv_data.scrollTo(0, 0);
						}
						else if(gl_currentView == 3)
						{
							page1_wv_data.loadUrl(""+l_data.getStory(position));
							if(position==l_data.getItem().size()-1)
								page2_wv_data.loadUrl("");
							else
								page2_wv_data.loadUrl(""+l_data.getStory(position+1));
							page3_wv_data.loadUrl(""+l_data.getStory(position-1));
							gl_currentView = 1;
							setList();
							resetTitleBar();
							page1_wv_data.scrollTo(0, 0);
							page2_wv_data.scrollTo(0, 0);
							page3_wv_data.scrollTo(0, 0);
						}
					}
					l_lock_flip = false;
				}
        	} catch (Exception e) { LogHandler.log(e); return false; }
			
			// Every fling that gets past the vertical check without throwing is reported as
			// handled, even when no flip occurred.
			return true;
        }
    }
}
