/*
 * Shows one story of a feed section as web pages in a three-page ViewFlipper, where horizontal
 * flings move to the previous or next story. Both onCreate and onResume run init, checkFavorites,
 * setdata and setListener in that order. init inflates the layout, reads the saved font size and
 * the "position" and "section" intent extras, picks the section's RssReader and finds the current
 * story map. checkFavorites sets the heart icon, setdata loads the current story and its
 * neighbours into the three WebViews, and setListener wires the title-bar buttons.
 * ProductGestureListener then changes position and gl_currentView and reloads the pages around
 * them, sharing l_data, myList and now_textsize with the button handlers.
 */
package com.quasavik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quasavik.app.RssReader.FavoritesHandler;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.RssReader.RssReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryActivity extends ActionBarActivity {

	/**
	 * The TextView "click" views take the taps for text size, favourites and share. Of the
	 * ImageButtons, only btn_back gets a click listener here, and btn_favorites has its icon
	 * swapped to show favourite state.
	 */
	TextView btn_text_click, btn_favorites_click, btn_share_click;
	ImageButton btn_back, btn_text, btn_favorites, btn_share;
	/**
	 * Feed for the current section, either a reader held in MainActivity or one created in init;
	 * its item list is indexed by position.
	 */
	public RssReader l_data;
	GestureDetector productGestureDetector;
	ViewFlipper gl_viewFlipper;
	Loading customerDialog;
	/**
	 * now_textsize holds small (1), medium (2) or big (3). position is the index of the shown
	 * story in l_data's items, and -1 means it has not yet been read from the intent. dpi receives
	 * the display density in setdata.
	 */
	int l_section, now_textsize = 1, small = 1, medium = 2, big = 3, position = -1, dpi;
	WebView wv_data, page1_wv_data, page2_wv_data, page3_wv_data;
	View.OnTouchListener productGestureListener;
	boolean favorites = false;
	/**
	 * Map of the current story; its "title", "link" and "xml" entries are read by the share and
	 * favourite handlers.
	 */
	public HashMap<String, Object> myList;
	public Activity l_activity;
	public List<Map<String, Object>> l_save_data, l_related_data;
	/**
	 * Which page the flipper shows: 1, 2 or 3. The pages act as a ring, so a next fling goes
	 * 1→2→3→1 and a previous fling goes 1→3→2→1.
	 */
	int gl_currentView = 1;
	public AlertDialog.Builder gl_builder;
	public String l_path;
	/**
	 * URLs the three pages report right after setdata loads them; an empty string marks a side
	 * with no neighbouring story.
	 */
	String gl_saveData1, gl_saveData2, gl_saveData3;
	RelativeLayout titlebar_background;
	/**
	 * Set to true while a fling is handled and cleared at the end of each direction's branch; a
	 * fling that arrives while it is true does nothing.
	 */
	boolean l_lock_flip = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: checkFavorites and setdata read l_data, position and the WebViews
		// that init assigns, and setListener needs the views init finds. An exception here stops
		// the remaining steps and is only logged, which can leave the screen partly set up.
		try {
			super.onCreate(savedInstanceState);
			init();
			checkFavorites();
			setdata();
			setListener();
		} catch (Exception e) {
			LogHandler.log(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount() == 0) {
				// Leaving the top-news section also moves MainActivity's pager to page 1 before
				// this screen closes; the back button does the same.
				if (l_section == MainActivity.top_news_story) {
					MainActivity.mPager.setCurrentItem(1);
				}
				finish();
				return true;
			}
		} catch (Exception e) {
			LogHandler.log(e);
		}
		// Back is always consumed; other keys, such as volume, get their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume(){
		// The system calls onResume right after onCreate, so on first launch the full setup runs
		// twice. Each run calls setContentView and finds new WebViews, but position keeps its last
		// value because init reads the intent extra only while position is -1.
		super.onResume();
		init();
        checkFavorites();
        setdata();
        setListener();
	}
	@Override
	public void onLowMemory(){
		// Closes the story screen whenever the system reports low memory.
		super.onLowMemory();
		finish();
	}
	@Override
	public void onTrimMemory(int level){
		super.onTrimMemory(level);
	}
	/**
	 * Rebuilds every view, client and data reference from scratch, and the other setup methods
	 * depend on the fields set here. A missing or non-numeric "position" or "section" extra throws
	 * in parseInt, which is caught at the end, so the fields after that point stay unset.
	 */
	private void init() {
		try {
			setContentView(R.layout.activity_opinion_story);
			CrashHandler.crashHandler.initial(this);
			ContextWrapper l_contextWrapper = new ContextWrapper(this);
			l_path = l_contextWrapper.getFilesDir().getPath();
			final ActionBar actionBar = getSupportActionBar();
			// An empty preference means no size has been saved yet, so small is used. Any other
			// value is parsed, and only 1, 2 or 3 matches a font-size branch below; any other
			// number leaves the WebView default font size.
			if (!(SettingPreferences.getSharedPreferences(
					SettingPreferences.KEY_FONTS_SIZE).equals(""))) {
				now_textsize = Integer.parseInt(SettingPreferences
						.getSharedPreferences(SettingPreferences.KEY_FONTS_SIZE));
			} else {
				now_textsize = small;
			}
			Intent l_intent = getIntent();
			// Only the first init reads the extra. Later calls from onResume keep the index that
			// flings have reached.
			if (position == -1) {
				position = Integer.parseInt(l_intent.getStringExtra("position"));
			}
			l_section = Integer.parseInt(l_intent.getStringExtra("section"));
			// The Hong Kong section gets its own title-bar layout; every other section shares one.
			if (l_section == MainActivity.hongkong_story) {
				actionBar.setCustomView(R.layout.titlebar_story_hk);
			} else {
				actionBar.setCustomView(R.layout.titlebar_story);
			}
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			l_activity = this;
			// When offline, the dialog is shown but setup goes on, and pressing its OK button
			// closes the screen.
			if (!isOnline()) {
				NoInternetDialog();
			}
			gl_viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
			LinearLayout linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
			page1_wv_data = (WebView) gl_viewFlipper.getRootView()
					.findViewById(R.id.page1_webView);
			// Touches reach this detector both through this layout's touch listener and through
			// dispatchTouchEvent below.
			productGestureDetector = new GestureDetector(this, new ProductGestureListener());
			productGestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return productGestureDetector.onTouchEvent(event);
				}
			};
			linearlayout.setOnTouchListener(productGestureListener);
			page2_wv_data = (WebView) gl_viewFlipper.getRootView()
					.findViewById(R.id.page2_webView);
			page3_wv_data = (WebView) gl_viewFlipper.getRootView()
					.findViewById(R.id.page3_webView);
			gl_currentView = 1;
			// Only page1's client shows and hides this dialog, so loads in page2 and page3 show no
			// spinner.
			customerDialog = new Loading(l_activity);
			page1_wv_data.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// Mail links are handed to a send intent with "mailto:" removed; with no app to take it,
			// nothing opens. Any other link loads inside the same page, which then scrolls to the
			// top.
			page1_wv_data.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					String email;
					if (url.startsWith("mailto:")) {
						email = url.replace("mailto:", "");
						Intent l_intent = new Intent(android.content.Intent.ACTION_SEND);
						l_intent.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[] { email });
						l_intent.setType("text/plain");
						try {
							startActivity(l_intent);
						} catch (Exception e) {
							LogHandler.log(e);
						}
					} else {
						view.loadUrl(url);
						page1_wv_data.scrollTo(0, 0);
					}
					return true;
				}

				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// While page1 loads, the dialog has a transparent background and cannot be
					// dismissed by touch or the back key; only onPageFinished or onReceivedError
					// hides it.
					customerDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					customerDialog.show();
					customerDialog.setCanceledOnTouchOutside(false);
					customerDialog.setCancelable(false);
				}

				public void onPageFinished(WebView view, String url) {
					customerDialog.dismiss();
				}
				// A failed load always hides the spinner. The no-network dialog is added only when
				// the device is offline at that moment.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					customerDialog.dismiss();
					if (!isOnline()) {
						NoInternetDialog();
					}
				}
			});
			// Pages 2 and 3 handle links the same way as page 1, but with no loading dialog or
			// error callback.
			page2_wv_data.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			page2_wv_data.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					String email;
					if (url.startsWith("mailto:")) {
						email = url.replace("mailto:", "");
						Intent l_intent = new Intent(android.content.Intent.ACTION_SEND);
						l_intent.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[] { email });
						l_intent.setType("text/plain");
						try {
							startActivity(l_intent);
						} catch (Exception e) {
							LogHandler.log(e);
						}
					} else {
						view.loadUrl(url);
						page2_wv_data.scrollTo(0, 0);
					}
					return true;
				}
			});
			page3_wv_data.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			page3_wv_data.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					String email;
					if (url.startsWith("mailto:")) {
						email = url.replace("mailto:", "");
						Intent l_intent = new Intent(android.content.Intent.ACTION_SEND);
						l_intent.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[] { email });
						l_intent.setType("text/plain");
						try {
							startActivity(l_intent);
						} catch (Exception e) {
							LogHandler.log(e);
						}
					} else {
						view.loadUrl(url);
						page3_wv_data.scrollTo(0, 0);
					}
					return true;
				}
			});
			// Each size level maps to one of MainActivity's title text sizes, and that size is
			// applied to all three pages so the font stays the same across flings.
			if (now_textsize == small) {
				WebSettings page1_webSettings = page1_wv_data.getSettings();
				page1_webSettings
						.setDefaultFontSize(MainActivity.gl_small_textsize_title);
				WebSettings page2_webSettings = page2_wv_data.getSettings();
				page2_webSettings
						.setDefaultFontSize(MainActivity.gl_small_textsize_title);
				WebSettings page3_webSettings = page3_wv_data.getSettings();
				page3_webSettings
						.setDefaultFontSize(MainActivity.gl_small_textsize_title);
			} else if (now_textsize == medium) {
				WebSettings page1_webSettings = page1_wv_data.getSettings();
				page1_webSettings
						.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
				WebSettings page2_webSettings = page2_wv_data.getSettings();
				page2_webSettings
						.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
				WebSettings page3_webSettings = page3_wv_data.getSettings();
				page3_webSettings
						.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
			} else if (now_textsize == big) {
				WebSettings page1_webSettings = page1_wv_data.getSettings();
				page1_webSettings
						.setDefaultFontSize(MainActivity.gl_big_textsize_title);
				WebSettings page2_webSettings = page2_wv_data.getSettings();
				page2_webSettings
						.setDefaultFontSize(MainActivity.gl_big_textsize_title);
				WebSettings page3_webSettings = page3_wv_data.getSettings();
				page3_webSettings
						.setDefaultFontSize(MainActivity.gl_big_textsize_title);
			}
			btn_back = (ImageButton) this.findViewById(R.id.btn_back);
			titlebar_background = (RelativeLayout) this.findViewById(R.id.titlebar_background);
			// Section numbers 1 to 10 pick the back-arrow icon, the title-bar background and the
			// feed. For sections 1 to 9, a reader already held by MainActivity is reused;
			// otherwise a new reader for the section's feed URL is created and read() is called
			// before setup continues.
			switch (l_section) {
			case 1:
				btn_back.setBackgroundResource(R.drawable.new_arrow_topnews);
				titlebar_background
						.setBackgroundResource(R.drawable.mainbanner_bg_gray);
				l_data = MainActivity.l_topnew_reader;
				if (l_data == null) {
					l_data = new RssReader(l_path, "http://feeds.example/rss/news.xml");
					l_data.read();
				}
				break;
			case 2:
				btn_back.setBackgroundResource(R.drawable.new_arrow_natiom);
				titlebar_background
						.setBackgroundResource(R.drawable.mainbanner_bg_gray);
				l_data = MainActivity.l_nation_reader;
				if (l_data == null) {
					l_data = new RssReader(l_path, "http://feeds.example/rss/nation.xml");
					l_data.read();
				}
				break;
			case 3:
				btn_back.setBackgroundResource(R.drawable.new_arrow_hk);
				titlebar_background
						.setBackgroundResource(R.drawable.mainbanner_bg_gray);
				l_data = MainActivity.l_hongkong_reader;
				if (l_data == null) {
					l_data = new RssReader(l_path, "http://feeds.example/rss/hk.xml");
					l_data.read();
				}
				break;
			case 4:
				btn_back.setBackgroundResource(R.drawable.new_arrow_asia);
				titlebar_background
						.setBackgroundResource(R.drawable.mainbanner_bg_gray);
				l_data = MainActivity.l_asia_reader;
				if (l_data == null) {
					l_data = new RssReader(l_path, "http://feeds.example/rss/asia.xml");
					l_data.read();
				}
				break;
			case 5:
				btn_back.setBackgroundResource(R.drawable.new_arrow_business);
				titlebar_background
						.setBackgroundResource(R.drawable.mainbanner_bg_gray);
				l_data = MainActivity.l_business_reader;
				if (l_data == null) {
					l_data = new RssReader(l_path, "http://feeds.example/rss/business.xml");
					l_data.read();
				}
				break;
			case 6:
				btn_back.setBackgroundResource(R.drawable.new_arrow_sport);
				titlebar_background
						.setBackgroundResource(R.drawable.mainbanner_bg_green);
				l_data = MainActivity.l_sports_reader;
				if (l_data == null) {
					l_data = new RssReader(l_path, "http://feeds.example/rss/sports.xml");
					l_data.read();
				}
				break;
			case 7:
				btn_back.setBackgroundResource(R.drawable.new_arrow_opinion);
				titlebar_background
						.setBackgroundResource(R.drawable.mainbanner_bg_gray);
				l_data = MainActivity.l_opinion_reader;
				if (l_data == null) {
					l_data = new RssReader(l_path, "http://feeds.example/rss/opinion.xml");
					l_data.read();
				}
				break;
			case 8:
				btn_back.setBackgroundResource(R.drawable.new_arrow_photo);
				titlebar_background
						.setBackgroundResource(R.drawable.mainbanner_bg_cyan);
				l_data = MainActivity.l_photo_reader;
				if (l_data == null) {
					l_data = new RssReader(l_path, "http://feeds.example/rss/photo.xml");
					l_data.read();
				}
				break;
			case 9:
				btn_back.setBackgroundResource(R.drawable.new_arrow_life);
				titlebar_background
						.setBackgroundResource(R.drawable.mainbanner_bg_purple);
				l_data = MainActivity.l_life_reader;
				if (l_data == null) {
					l_data = new RssReader(l_path, "http://feeds.example/rss/life.xml");
					l_data.read();
				}
				break;
			// Favorites (section 10) reads its stories from the favourites file.
			case 10:
				btn_back.setBackgroundResource(R.drawable.new_arrow_favorites);
				titlebar_background
						.setBackgroundResource(R.drawable.mainbanner_bg_blue);
				l_data = new RssReader(FavoritesHandler.getFavorites(l_path));
				l_data.readFavorites();
				break;
			// An unknown section leaves l_data unassigned on first init, so the getItem call below
			// throws and the exception is logged.
			default:
				break;
			}
			btn_text = (ImageButton) findViewById(R.id.btn_text);
			btn_favorites = (ImageButton) findViewById(R.id.btn_favorites);
			btn_share = (ImageButton) findViewById(R.id.btn_share);
			btn_text_click = (TextView) findViewById(R.id.btn_text_click);
			btn_favorites_click = (TextView) findViewById(R.id.btn_favorites_click);
			btn_share_click = (TextView) findViewById(R.id.btn_share_click);
			// An index outside the item list throws here and is caught, leaving myList at its
			// previous value.
			myList = (HashMap<String, Object>) l_data.getItem().get(position);
		} catch (Exception e) {
			LogHandler.log(e);
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself available; if the lookup
	 * fails, the result is false.
	 */
	public boolean isOnline() {
		boolean value = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if ((cm.getActiveNetworkInfo() != null)
					&& cm.getActiveNetworkInfo().isAvailable()) {
				value = true;
			}
		} catch (Exception e) {
			LogHandler.log(e);
		}
		return value;
	}

	/**
	 * gl_builder also works as a shown-once flag: after the first call builds and shows the
	 * dialog, later calls do nothing, even once the dialog has been dismissed. Its OK button
	 * dismisses the dialog and closes the screen.
	 */
	public void NoInternetDialog() {
		if (gl_builder == null) {
			gl_builder = new AlertDialog.Builder(l_activity);
			gl_builder.setMessage(getResources().getString(R.string.no_network));
			gl_builder.setNegativeButton(
					getResources().getString(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			gl_builder.create().show();
		}
	}

	private void setListener() {
		try {
			btn_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (l_section == MainActivity.top_news_story) {
						MainActivity.mPager.setCurrentItem(1);
					}
					finish();
				}
			});
			// Toggles the favourite state of the story at position, keyed by its "xml" value as a
			// string, so a missing key becomes "null". The heart icon is switched to match the new
			// state.
			btn_favorites_click.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					HashMap<String, Object> myList = (HashMap<String, Object>) l_data
							.getItem().get(position);
					boolean l_flag = FavoritesHandler.isFavorites(
							l_path, ("" + myList.get("xml")));
					if (!l_flag) {
						FavoritesHandler.addFavorites(l_path,
								("" + myList.get("xml")));
						btn_favorites
								.setBackgroundResource(R.drawable.heart_red);
					} else {
						FavoritesHandler.deleteFavorites(
								l_path, ("" + myList.get("xml")));
						btn_favorites
								.setBackgroundResource(R.drawable.quasavik_mainbanner__icon_5);
					}
				}
			});
			// Builds one explicit ACTION_SEND intent for each app that accepts plain text, so each
			// app can get its own extras. Packages whose name contains "email" or "gm" get the
			// title as the subject and the link as the text. Every other package gets "title -
			// link" as the text, and two specific activities in two package families are skipped.
			// The text comes from the myList field, which checkFavorites keeps in step with
			// position.
			btn_share_click.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent l_intent = new Intent(android.content.Intent.ACTION_SEND);
					l_intent.setType("text/plain");
					final PackageManager pm = getPackageManager();
					final List<ResolveInfo> l_targetList = pm
							.queryIntentActivities(l_intent, 0);
					if (!l_targetList.isEmpty()) {
						final List<Intent> l_shareIntentList = new ArrayList<Intent>();
						for (int i = 0; i < l_targetList.size(); i++) {
							final Intent l_shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							l_shareIntent.setType("text/plain");
							final ActivityInfo activityInfo = l_targetList.get(i).activityInfo;
							if (activityInfo.packageName.contains("email")) {
								l_shareIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										"" + myList.get("title"));
								l_shareIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										("" + myList.get("link")));
							} else if (activityInfo.packageName.contains("gm")) {
								l_shareIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										"" + myList.get("title"));
								l_shareIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										("" + myList.get("link")));
							} else if (activityInfo.packageName
									.contains("com.tencent.mobileqq")) {
								if (activityInfo.name
										.contains("com.tencent.mobileqq.activity.qfileJumpActivity")) {
									// continue drops this target, so no intent is added for it.
									continue;
								} else {
									l_shareIntent.putExtra(
											android.content.Intent.EXTRA_TEXT,
											myList.get("title") + " - "
													+ myList.get("link"));
								}
							} else if (activityInfo.packageName
									.contains("com.tencent.mm")) {
								if (activityInfo.name
										.contains("com.tencent.mm.ui.tools.AddFavoriteUI")) {
									continue;
								} else {
									l_shareIntent.putExtra(
											android.content.Intent.EXTRA_TEXT,
											myList.get("title") + " - "
													+ myList.get("link"));
								}
							} else {
								l_shareIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										myList.get("title") + " - "
												+ myList.get("link"));
							}
							l_shareIntent.setPackage(activityInfo.packageName);
							l_shareIntent.setClassName(activityInfo.packageName,
									activityInfo.name);
							l_shareIntentList.add(l_shareIntent);
						}
						// The first collected intent becomes the chooser's main intent and the
						// rest are passed as initial intents, so each kept target appears once.
						// For example, with targets A, B and C, A is the main intent and B and C
						// are extras.
						final Intent l_chooser = Intent.createChooser(
								l_shareIntentList.remove(0), "Share...");
						l_chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
								l_shareIntentList
										.toArray(new Parcelable[] {}));
						startActivity(l_chooser);
					}
				}
			});
			// Each tap moves through small → medium → big → small. The new size is applied to all
			// three pages and saved, so the next init starts from it.
			btn_text_click.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (now_textsize == small) {
						WebSettings page1_webSettings = page1_wv_data
								.getSettings();
						page1_webSettings
								.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
						WebSettings page2_webSettings = page2_wv_data
								.getSettings();
						page2_webSettings
								.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
						WebSettings page3_webSettings = page3_wv_data
								.getSettings();
						page3_webSettings
								.setDefaultFontSize(MainActivity.gl_medium_textsize_title);
						SettingPreferences.setSharedPreferences(
								SettingPreferences.KEY_FONTS_SIZE, medium);
						now_textsize = medium;
					} else if (now_textsize == medium) {
						WebSettings page1_webSettings = page1_wv_data
								.getSettings();
						page1_webSettings
								.setDefaultFontSize(MainActivity.gl_big_textsize_title);
						WebSettings page2_webSettings = page2_wv_data
								.getSettings();
						page2_webSettings
								.setDefaultFontSize(MainActivity.gl_big_textsize_title);
						WebSettings page3_webSettings = page3_wv_data
								.getSettings();
						page3_webSettings
								.setDefaultFontSize(MainActivity.gl_big_textsize_title);
						SettingPreferences.setSharedPreferences(
								SettingPreferences.KEY_FONTS_SIZE, big);
						now_textsize = big;
					} else if (now_textsize == big) {
						WebSettings page1_webSettings = page1_wv_data
								.getSettings();
						page1_webSettings
								.setDefaultFontSize(MainActivity.gl_small_textsize_title);
						WebSettings page2_webSettings = page2_wv_data
								.getSettings();
						page2_webSettings
								.setDefaultFontSize(MainActivity.gl_small_textsize_title);
						WebSettings page3_webSettings = page3_wv_data
								.getSettings();
						page3_webSettings
								.setDefaultFontSize(MainActivity.gl_small_textsize_title);
						SettingPreferences.setSharedPreferences(
								SettingPreferences.KEY_FONTS_SIZE, small);
						now_textsize = small;
					}
				}
			});
		} catch (Exception e) {
			LogHandler.log(e);
		}
	}

	/**
	 * Also reloads myList from position, which the share handler reads. Each fling branch calls it
	 * after changing position so that both the heart icon and the shared text follow the visible
	 * story.
	 */
	private void checkFavorites() {
		try {
			myList = (HashMap<String, Object>) l_data.getItem().get(position);
			if (myList != null) {
				boolean l_flag = FavoritesHandler.isFavorites(
						l_path, ("" + myList.get("xml")));
				if (!l_flag) {
					btn_favorites
							.setBackgroundResource(R.drawable.quasavik_mainbanner__icon_5);
				} else {
					btn_favorites
							.setBackgroundResource(R.drawable.heart_red);
				}
			}
		} catch (Exception e) {
			LogHandler.log(e);
		}
	}

	/**
	 * Puts the current story in page1, the next story in page2 and the previous one in page3,
	 * which matches the ring order for gl_currentView 1 that init sets. For example, with 5 items:
	 * at position 0, page1 shows story 0, page2 shows story 1 and page3 is left unloaded; at
	 * position 4, page1 shows story 4, page3 shows story 3 and page2 is left unloaded.
	 */
	private void setdata() {
		try {
			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
			dpi = dm.densityDpi;
			if (l_data != null) {
				if (position == 0) {
					if (!l_data.getStory(position).equals("")) {
						page1_wv_data.loadUrl("" + l_data.getStory(position));
					} else {
						page1_wv_data.loadUrl("");
					}
					if (!l_data.getStory(position + 1).equals("")) {
						page2_wv_data.loadUrl(""
								+ l_data.getStory(position + 1));
					} else {
						page2_wv_data.loadUrl("");
					}
					gl_saveData1 = page1_wv_data.getUrl();
					gl_saveData2 = page2_wv_data.getUrl();
					gl_saveData3 = "";
				} else if (position == l_data.getItem().size() - 1) {
					if (!l_data.getStory(position).equals("")) {
						page1_wv_data.loadUrl("" + l_data.getStory(position));
					} else {
						page1_wv_data.loadUrl("");
					}
					if (!l_data.getStory(position - 1).equals("")) {
						page3_wv_data.loadUrl(""
								+ l_data.getStory(position - 1));
					} else {
						page3_wv_data.loadUrl("");
					}
					gl_saveData1 = page1_wv_data.getUrl();
					gl_saveData2 = "";
					gl_saveData3 = page3_wv_data.getUrl();
				} else {
					if (!l_data.getStory(position).equals("")) {
						page1_wv_data.loadUrl("" + l_data.getStory(position));
					} else {
						page1_wv_data.loadUrl("");
					}
					if (!l_data.getStory(position + 1).equals("")) {
						page2_wv_data.loadUrl(""
								+ l_data.getStory(position + 1));
					} else {
						page2_wv_data.loadUrl("");
					}
					if (!l_data.getStory(position - 1).equals("")) {
						page3_wv_data.loadUrl(""
								+ l_data.getStory(position - 1));
					} else {
						page3_wv_data.loadUrl("");
					}
					gl_saveData1 = page1_wv_data.getUrl();
					gl_saveData2 = page2_wv_data.getUrl();
					gl_saveData3 = page3_wv_data.getUrl();
				}
			}
		} catch (Exception e) {
			LogHandler.log(e);
		}
	}
	@Override
	public void onStop(){
		super.onStop();
		// l_activity is assigned in init, so this finishes the screen only when init failed before
		// that assignment.
		if(l_activity==null){
			finish();
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Child views handle the event first, then the detector sees every touch whether or not a
		// child used it; the detector's result becomes the activity's return value.
		super.dispatchTouchEvent(ev);
		return productGestureDetector.onTouchEvent(ev);
	}

	/**
	 * Turns horizontal flings into moves to the previous or next story, keeping the three pages
	 * loaded with the current story and its two neighbours.
	 */
	class ProductGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true on down lets the detector keep tracking the gesture so that onFling is
		 * reported.
		 */
		public boolean onDown(MotionEvent e) {
			return true;
		}
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			try {
				// A fling counts only when vertical travel is at most 250 px, horizontal travel is
				// over 200 px and horizontal speed is over 200 px/s. For example, a swipe of 300
				// px to the right with 50 px of vertical travel at 800 px/s goes back to the
				// previous story, and the same swipe to the left goes to the next one.
				if (!(Math.abs(e1.getY() - e2.getY()) > 250)) {
					if (!l_lock_flip) {
						if (e2.getX() - e1.getX() > 200
								&& Math.abs(velocityX) > 200) {
							l_lock_flip = true;
							gl_viewFlipper.setInAnimation(AnimationUtils
									.loadAnimation(l_activity,
											R.anim.push_right_in));
							gl_viewFlipper.setOutAnimation(AnimationUtils
									.loadAnimation(l_activity,
											R.anim.push_right_out));
							// At the first story nothing moves, although the animations have
							// already been set.
							if (position > 0) {
								gl_viewFlipper.showPrevious();
								position--;
								// After showPrevious, the visible page is the one before
								// gl_currentView in the ring. That page gets position, the page
								// after it gets position+1, and the remaining page gets
								// position-1, or is blank at story 0. For example, at
								// gl_currentView 1 with position going from 3 to 2: page3 shows
								// story 2, page1 shows story 3, page2 shows story 1, and
								// gl_currentView becomes 3.
								if (gl_currentView == 1) {
									page1_wv_data.loadUrl(""
											+ l_data.getStory(position + 1));
									if (position != 0) {
										page2_wv_data.loadUrl(""
												+ l_data.getStory(position - 1));
									} else {
										page2_wv_data.loadUrl("");
									}
									page3_wv_data.loadUrl(""
											+ l_data.getStory(position));
									gl_currentView = 3;
									// Updates myList and the heart icon for the new position
									// before any later share or favourite tap.
									checkFavorites();
									page1_wv_data.scrollTo(0, 0);
									page2_wv_data.scrollTo(0, 0);
									page3_wv_data.scrollTo(0, 0);
								} else if (gl_currentView == 2) {
									page1_wv_data.loadUrl(""
											+ l_data.getStory(position));
									page2_wv_data.loadUrl(""
											+ l_data.getStory(position + 1));
									if (position != 0) {
										page3_wv_data.loadUrl(""
												+ l_data.getStory(position - 1));
									} else {
										page3_wv_data.loadUrl("");
									}
									gl_currentView = 1;
									checkFavorites();
									page1_wv_data.scrollTo(0, 0);
									page2_wv_data.scrollTo(0, 0);
									page3_wv_data.scrollTo(0, 0);
								} else if (gl_currentView == 3) {
									if (position != 0) {
										page1_wv_data.loadUrl(""
												+ l_data.getStory(position - 1));
									} else {
										page1_wv_data.loadUrl("");
									}
									page2_wv_data.loadUrl(""
											+ l_data.getStory(position));
									page3_wv_data.loadUrl(""
											+ l_data.getStory(position + 1));
									gl_currentView = 2;
									checkFavorites();
									page1_wv_data.scrollTo(0, 0);
									page2_wv_data.scrollTo(0, 0);
									page3_wv_data.scrollTo(0, 0);
								}
							}
							l_lock_flip = false;
						} else if ((e1.getX() - e2.getX()) > 200
								&& Math.abs(velocityX) > 200) {
							gl_viewFlipper.setInAnimation(AnimationUtils
									.loadAnimation(l_activity,
											R.anim.push_left_in));
							gl_viewFlipper.setOutAnimation(AnimationUtils
									.loadAnimation(l_activity,
											R.anim.push_left_out));
							l_lock_flip = true;
							// After showNext, the visible page is the one after gl_currentView in
							// the ring. It gets position, the page before it gets position-1, and
							// the remaining page gets position+1, or is blank at the last story.
							// For example, at gl_currentView 2 with 10 items and position going
							// from 5 to 6: page3 shows story 6, page2 shows story 5, page1 shows
							// story 7, and gl_currentView becomes 3.
							if (position < l_data.getItem().size() - 1) {
								gl_viewFlipper.showNext();
								position++;
								if (gl_currentView == 1) {
									page1_wv_data.loadUrl(""
											+ l_data.getStory(position - 1));
									page2_wv_data.loadUrl(""
											+ l_data.getStory(position));
									if (position != l_data.getItem().size() - 1) {
										page3_wv_data.loadUrl(""
												+ l_data.getStory(position + 1));
									} else {
										page3_wv_data.loadUrl("");
									}
									gl_currentView = 2;
									checkFavorites();
									page1_wv_data.scrollTo(0, 0);
									page2_wv_data.scrollTo(0, 0);
									page3_wv_data.scrollTo(0, 0);
								} else if (gl_currentView == 2) {
									if (position != l_data.getItem().size() - 1) {
										page1_wv_data.loadUrl(""
												+ l_data.getStory(position + 1));
									} else {
										page1_wv_data.loadUrl("");
									}
									page2_wv_data.loadUrl(""
											+ l_data.getStory(position - 1));
									page3_wv_data.loadUrl(""
											+ l_data.getStory(position));
									gl_currentView = 3;
									checkFavorites();
									page1_wv_data.scrollTo(0, 0);
									page2_wv_data.scrollTo(0, 0);
									page3_wv_data.scrollTo(0, 0);
								} else if (gl_currentView == 3) {
									page1_wv_data.loadUrl(""
											+ l_data.getStory(position));
									if (position != l_data.getItem().size() - 1) {
										page2_wv_data.loadUrl(""
												+ l_data.getStory(position + 1));
									} else {
										page2_wv_data.loadUrl("");
									}
									page3_wv_data.loadUrl(""
											+ l_data.getStory(position - 1));
									gl_currentView = 1;
									checkFavorites();
									page1_wv_data.scrollTo(0, 0);
									page2_wv_data.scrollTo(0, 0);
									page3_wv_data.scrollTo(0, 0);
								}
							}
							l_lock_flip = false;
						}
					}
					// Any flat enough fling returns true, even at either end of the list where
					// nothing moved. Steep flings return false, and so does any exception, such as
					// one from an unset l_data.
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
	}
}
