/*
 * Hosts a news reader. On creation it builds one RssReader per section over the app's files
 * directory. It then reads nine section feeds on a background thread behind a non-cancelable
 * loading dialog, polling with a Handler every 100 ms until that thread ends. After that it warns
 * if no network is available and builds a ten-page ViewPager plus a navigation drawer whose rows 0
 * to 12 pick pager pages or swap in favorites, settings or about screens. Readers, data lists,
 * views and the current context sit in static fields shared with fragments and SettingPreferences,
 * and save_ac tracks the visible screen for the back key.
 */
package com.quasavik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavik.app.Adapter.MenuAdapter;
import com.quasavik.app.Fragment.FragmentAboutUs;
import com.quasavik.app.Fragment.FragmentAsia;
import com.quasavik.app.Fragment.FragmentBusiness;
import com.quasavik.app.Fragment.FragmentFavorites;
import com.quasavik.app.Fragment.FragmentHongKong;
import com.quasavik.app.Fragment.FragmentLife;
import com.quasavik.app.Fragment.FragmentMain;
import com.quasavik.app.Fragment.FragmentNation;
import com.quasavik.app.Fragment.FragmentOpinion;
import com.quasavik.app.Fragment.FragmentPhoto;
import com.quasavik.app.Fragment.FragmentSetting;
import com.quasavik.app.Fragment.FragmentSports;
import com.quasavik.app.Fragment.FragmentTopNews;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.RssReader.RssReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActionBarActivity {
	/**
	 * Read by SettingPreferences on every preference access; set in onCreate and again in onResume
	 * so it refers to the live activity.
	 */
	public static Context gl_context;
	/**
	 * Context that isOnline uses to reach the connectivity service.
	 */
	static Context l_context;
	public static Activity gl_activity;
	public static ViewPager mPager;
	public static PagerAdapter mPagerAdapter;
	public static FragmentManager fragmentManager;
	private static final String TAG_FRAGMENT = "TAG_FRAGMENT";
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private ActionBarDrawerToggle drawerToggle;
	private static ListView lstDrawer;
	public static DrawerLayout layDrawer;
	public static ImageView actionBarLogo;
	public static TextView tv_title;
	public static ImageView iv_reload, iv_share;
	public static ImageButton titlebar_menu;
	public static RelativeLayout titlebar_color;
	public static ActionBar actionBar;
	/**
	 * Loading dialog shown during the initial feed read; gl_runnable dismisses it both after a
	 * normal finish and after an exception.
	 */
	public static Loading customerDialog;
	/**
	 * Background thread that reads the section feeds; gl_runnable checks isAlive() to decide when
	 * the UI can be built.
	 */
	public static Thread gl_thread;
	/**
	 * Files directory path handed to every RssReader constructor.
	 */
	public static String l_path;
	public static RssReader gl_pictureNews_reader, l_topnew_reader,
			l_nation_reader, l_hongkong_reader, l_asia_reader,
			l_business_reader, l_sports_reader, l_opinion_reader, l_photo_reader, l_life_reader;
	public static String gl_opinion = "opinion";
	public static int gl_small_textsize_title = 16;
	public static int gl_medium_textsize_title = 20;
	public static int gl_big_textsize_title = 24;
	public static int gl_small_textsize_content = 16;
	public static int gl_medium_textsize_content = 20;
	public static int Gl_big_textsize_content_ = 24;
	public static int gl_textsize_list = 24;
	public static int gl_big_textsize_content = 24;


	public static TextView tv_delete,tv_favorites;

	/**
	 * Section numbers 1 to 9 match the pager positions in ScreenSlidePagerAdapter and the drawer
	 * rows in selectItem; 10 matches the favorites drawer row.
	 */
	public static int top_news_story = 1;
	public static int nation_story = 2;
	public static int hongkong_story = 3;
	public static int asia_story = 4;
	public static int business_story = 5;
	public static int sports_story = 6;
	public static int opinion_story = 7;
	public static int photo_story = 8;
	public static int life_story = 9;
	public static int favorites_story = 10;

	public static ArrayList<HashMap<String, Object>> gl_Home_data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Per-section item lists shared with the fragments; clearData empties the ones that are not
	 * near the current page.
	 */
	public static List<Map<String, Object>> gl_top_new_data = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> gl_nation_news_data = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> gl_hongkong_news_data = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> gl_asia_news_data = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> gl_business_news_data = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> gl_sport_news_data = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> gl_life_news_data = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> gl_opinion_data = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> gl_photo_data = new ArrayList<Map<String, Object>>();

	/**
	 * Back-navigation state: 0 home page, 1 a section page, 2 pager hidden behind a drawer screen;
	 * 3 makes the next back press only step to 2.
	 */
	public static int save_ac = 0;
	public static String version = "";

	/**
	 * Pager page count, covering positions 0 to 9 in getItem.
	 */
	private static final int NUM_PAGES = 10;
	/**
	 * Runs the 100 ms polling loop of gl_runnable.
	 */
	private static Handler gl_handler = new Handler();
	/**
	 * True while the no-network alert is showing, so a second alert is not stacked on it; its OK
	 * button resets the flag.
	 */
	public static boolean gl_isOpen_Dialog = false;
	boolean isOpenDialog = false;

	@Override
	public void onResume() {
		super.onResume();
		gl_context = this;
		gl_activity = this;
		l_context = this;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// Local reference; the bar is hidden and its title, logo and home display are turned
			// off.
			ActionBar actionBar = getSupportActionBar();
			final PackageInfo pInfo = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// Stored as a decimal string, e.g. versionCode 7 becomes "7".
			version = pInfo.versionCode + "";

			gl_context = this;
			actionBar.hide();

			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			
			setContentView(R.layout.activity_main);
			CrashHandler.crashHandler.initial(this);

			// Must run after gl_context is set above, because SettingPreferences reads it. The
			// two-argument getter returns the stored flag (true when absent) and then stores
			// false, so this branch runs only on the first launch and sets the font size to 1
			// once.
			if(SettingPreferences.getSharedPreferences(SettingPreferences.KEY_FIRST_LAUNCH, false)){
				SettingPreferences.setSharedPreferences(SettingPreferences.KEY_FONTS_SIZE,1);
			}

			l_context = this;
			gl_activity = this;

			ContextWrapper l_contextWrapper = new ContextWrapper(this);
			l_path = l_contextWrapper.getFilesDir().getPath();
			
			gl_pictureNews_reader = new RssReader(l_path,
					"http://www.newsfeed.example/rss/picturenews.xml");
			l_topnew_reader = new RssReader(l_path,
					"http://www.newsfeed.example/rss/news.xml");

			l_nation_reader = new RssReader(l_path,
					"http://www.newsfeed.example/rss/nation.xml");

			l_hongkong_reader = new RssReader(l_path,
					"http://www.newsfeed.example/rss/hk.xml");

			l_asia_reader = new RssReader(l_path,
					"http://www.newsfeed.example/rss/asia.xml");

			l_business_reader = new RssReader(l_path,
					"http://www.newsfeed.example/rss/business.xml");

			l_sports_reader = new RssReader(l_path,
					"http://www.newsfeed.example/rss/sports.xml");

			l_life_reader = new RssReader(l_path,
					"http://www.newsfeed.example/rss/life.xml");

			l_opinion_reader = new RssReader(l_path,
					"http://www.newsfeed.example/rss/opinion.xml");

			l_photo_reader = new RssReader(l_path,
					"http://www.newsfeed.example/rss/photo.xml");

			// Shown before the reading thread starts and made non-cancelable, so neither a touch
			// outside nor the back key dismisses it while feeds load.
			customerDialog = new Loading(MainActivity.this);
			customerDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			customerDialog.show();
			customerDialog.setCanceledOnTouchOutside(false);
			customerDialog.setCancelable(false);

			// Reads the nine section feeds one after another; the UI is not built until every one
			// of these calls has returned.
			gl_thread = new Thread(new Runnable() {
				public void run() {
					l_topnew_reader.read();
					l_nation_reader.read();
					l_hongkong_reader.read();
					l_asia_reader.read();
					l_business_reader.read();
					l_sports_reader.read();
					l_opinion_reader.read();
					l_photo_reader.read();
					l_life_reader.read();
					
					Thread.currentThread().interrupt();

				}
			});
			gl_thread.start();

			// Starts the poll that waits for gl_thread; the first check runs after 100 ms.
			gl_handler.postDelayed(gl_runnable, 100);

		} catch (Exception ex) {
			LogHandler.log(ex);
		}
	}

	// Polls until the feed thread finishes, then builds the UI.
	private Runnable gl_runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Re-posts itself while the thread is running; a read lasting 2 s, for example,
				// gives about 20 checks.
				if (gl_thread.isAlive()) {
					gl_handler.postDelayed(MainActivity.this.gl_runnable, 100);
				} else {
					
					// The offline alert appears at most once at a time. setUI still runs, so the
					// pager is built over whatever data the readers hold.
					if (!isOnline() && !gl_isOpen_Dialog) {
						AlertDialog.Builder l_alDialog = new AlertDialog.Builder(
								gl_activity);
						l_alDialog.setCancelable(false);
						l_alDialog.setMessage(getResources().getString(
								R.string.no_network));
						l_alDialog.setNegativeButton(
								getResources().getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										gl_isOpen_Dialog = false;
									}
								});
						l_alDialog.create().show();
						gl_isOpen_Dialog = true;
					}
					
					setUI();
					customerDialog.dismiss();
					isOpenDialog = false;
				}

			} catch (Exception e) {
				LogHandler.log(e);
				customerDialog.dismiss();
			}
		}
	};

	/**
	 * Builds the pager and drawer once gl_thread has finished; exceptions here are caught without
	 * being logged, which leaves the screen partly built.
	 */
	public void setUI() {
		try {
			mPager = (ViewPager) findViewById(R.id.pager);
			// A limit of 9 keeps all other pages of the ten alive alongside the current one, so
			// swiping does not recreate them.
			mPager.setOffscreenPageLimit(NUM_PAGES - 1);
			mPagerAdapter = new ScreenSlidePagerAdapter(
					getSupportFragmentManager());
			mPager.setAdapter(mPagerAdapter);
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				// Each swipe scrolls every page's list or grid back to its first row and records
				// the state for the back key: page 0 gives 0, and pages 1 to 9 fall through to 1.
				public void onPageSelected(int page) {
					FragmentMain.gridView.setSelection(0);
					FragmentTopNews.listView.setSelection(0);
					FragmentNation.listView.setSelection(0);

					FragmentHongKong.listView.setSelection(0);

					FragmentAsia.listView.setSelection(0);

					FragmentBusiness.listView.setSelection(0);

					FragmentSports.listView.setSelection(0);

					FragmentOpinion.listView.setSelection(0);

					FragmentPhoto.gridView.setSelection(0);

					FragmentLife.listView.setSelection(0);

					if (page == 0)
						save_ac = 0;
					else if (page == 10)
						save_ac = 2;
					else if (page == 11)
						save_ac = 2;
					else if (page == 12)
						save_ac = 2;
					else
						save_ac = 1;

				}

				public void onPageScrollStateChanged(int arg0) {

				}
			});

			// The drawer views must be looked up before the list adapter and the click listener
			// are attached to lstDrawer.
			initDrawer();
			initDrawerList();
			lstDrawer.setOnItemClickListener(new DrawerItemClickListener());
		} catch (Exception ex) {
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				if (save_ac == 1) {
					FragmentMain.dontreload = true;
					mPager.setCurrentItem(0);
					save_ac = 0;
				} else if (save_ac == 2) {
					FragmentMain.dontreload = true;
					mPager.setVisibility(View.VISIBLE);
					mPager.setCurrentItem(0);
					save_ac = 0;
				} else if (save_ac == 3) {
					save_ac = 2;
				} else {
					System.exit(0);
				}
			}
		} catch (Exception ex) {
			LogHandler.log(ex);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates each pager page on demand. Positions 0 to 9 map to home, top news, nation, Hong
	 * Kong, Asia, business, sports, opinion, photo and life; any other position, or a constructor
	 * that throws, yields null.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				try {
					fragment = new FragmentMain();
				} catch (Exception e) {
					LogHandler.log(e);
					return null;
				}
				break;
			case 1:
				try {
					fragment = new FragmentTopNews();
				} catch (Exception e) {
					LogHandler.log(e);
					return null;
				}
				break;
			case 2:
				try {
					fragment = new FragmentNation();
				} catch (Exception e) {
					LogHandler.log(e);
					return null;
				}
				break;
			case 3:
				try {
					fragment = new FragmentHongKong();
				} catch (Exception e) {
					LogHandler.log(e);
					return null;
				}
				break;
			case 4:
				try {
					fragment = new FragmentAsia();
				} catch (Exception e) {
					LogHandler.log(e);
					return null;
				}
				break;
			case 5:
				try {
					fragment = new FragmentBusiness();
				} catch (Exception e) {
					LogHandler.log(e);
					return null;
				}
				break;

			case 6:
				try {
					fragment = new FragmentSports();
				} catch (Exception e) {
					LogHandler.log(e);
					return null;
				}
				break;
			case 7:
				try {
					fragment = new FragmentOpinion();
				} catch (Exception e) {
					LogHandler.log(e);
					return null;
				}
				break;
			case 8:
				try {
					fragment = new FragmentPhoto();
				} catch (Exception e) {
					LogHandler.log(e);
					return null;
				}
				break;
			case 9:
				try {
					fragment = new FragmentLife();
				} catch (Exception e) {
					LogHandler.log(e);
					return null;
				}
				break;
			}
			return fragment;

		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

	/**
	 * Depends on layDrawer, which initDrawer sets during setUI; before that the call fails and the
	 * exception is only logged.
	 */
	public static void switchDrawer() {
		try {
			if (layDrawer.isDrawerVisible(GravityCompat.START))
				layDrawer.closeDrawer(GravityCompat.START);
			else
				layDrawer.openDrawer(GravityCompat.START);
		} catch (Exception ex) {
			LogHandler.log(ex);
		}
	}

	/**
	 * Frees feed data away from the given pager page. Each section n from 1 to 9 keeps its list,
	 * reader data and adapter only when l_page is n-1, n or n+1; life, as section 9, is kept for 8
	 * or 9. For example, clearData(4) keeps Hong Kong, Asia and business and clears the other six.
	 * A cleared section's view loses its adapter, skipped when that view is still null.
	 */
	public static void clearData(final int l_page) {
		try {
			if (l_page != 1 && l_page != 2 && l_page != 0) {
				gl_top_new_data.clear();
				l_topnew_reader.clearData();
				if (FragmentTopNews.listView != null)
					FragmentTopNews.listView.setAdapter(null);
			}

			if (l_page != 2 && l_page != 1 && l_page != 3) {
				gl_nation_news_data.clear();
				l_nation_reader.clearData();
				if (FragmentNation.listView != null)
					FragmentNation.listView.setAdapter(null);
			}

			if (l_page != 3 && l_page != 2 && l_page != 4) {
				gl_hongkong_news_data.clear();
				l_hongkong_reader.clearData();
				if (FragmentHongKong.listView != null)
					FragmentHongKong.listView.setAdapter(null);
			}

			if (l_page != 4 && l_page != 3 && l_page != 5) {
				gl_asia_news_data.clear();
				l_asia_reader.clearData();
				if (FragmentAsia.listView != null)
					FragmentAsia.listView.setAdapter(null);
			}
			if (l_page != 5 && l_page != 4 && l_page != 6) {
				gl_business_news_data.clear();
				l_business_reader.clearData();
				if (FragmentBusiness.listView != null)
					FragmentBusiness.listView.setAdapter(null);
			}

			if (l_page != 6 && l_page != 5 && l_page != 7) {
				gl_sport_news_data.clear();
				l_sports_reader.clearData();
				if (FragmentSports.listView != null)
					FragmentSports.listView.setAdapter(null);
			}

			if (l_page != 7 && l_page != 6 && l_page != 8) {
				gl_opinion_data.clear();
				l_opinion_reader.clearData();
				if (FragmentOpinion.listView != null)
					FragmentOpinion.listView.setAdapter(null);
			}

			if (l_page != 8 && l_page != 7 && l_page != 9) {
				gl_photo_data.clear();
				l_photo_reader.clearData();
				if (FragmentPhoto.gridView != null)
					FragmentPhoto.gridView.setAdapter(null);
			}

			if (l_page != 9 && l_page != 8) {
				gl_life_news_data.clear();
				l_life_reader.clearData();
				if (FragmentLife.listView != null)
					FragmentLife.listView.setAdapter(null);
			}
		} catch (Exception ex) {
			LogHandler.log(ex);
		}
	}

	/**
	 * Returns true only when an active network exists and is available; with no active network, a
	 * null l_context or any other exception it returns false.
	 */
	public static boolean isOnline() {
		boolean l_isOnline = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) l_context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager.getActiveNetworkInfo() != null
					&& connManager.getActiveNetworkInfo().isAvailable()) {
				l_isOnline = true;
			}
		} catch (Exception ex) {
			LogHandler.log(ex);
		}

		return l_isOnline;

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		this.finish();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	/**
	 * Forwards the tapped row index to selectItem; indices match the icon array built in
	 * initDrawerList.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				selectItem(position);
			} catch (Exception ex) {
				LogHandler.log(ex);
			}
		}
	}

	private void initDrawer() {
		try {
			/** Drawer layout **/
			layDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			/** ListView for the drawer list **/
			lstDrawer = (ListView) findViewById(R.id.left_drawer);
		} catch (Exception ex) {
			LogHandler.log(ex);
		}
	}

	private void initDrawerList() {
		try {

			// Thirteen icons, one per drawer row: 0 home, 1 to 9 the sections in pager order, then
			// favorites, settings and about us at 10, 11 and 12, the same indices selectItem
			// expects.
			int[] mFlags = { R.drawable.section_top_banner,
					R.drawable.m__topnews, R.drawable.m__nation,
					R.drawable.m__hongkong, R.drawable.m__asia,
					R.drawable.m__business, R.drawable.m__sport,
					R.drawable.m__opinion, R.drawable.m__photo,
					R.drawable.m__life, R.drawable.m__favorites, R.drawable.m__setting,
					R.drawable.m__aboutus };

			MenuAdapter l_menuAdapter = new MenuAdapter(this, mFlags);
			lstDrawer.setAdapter(l_menuAdapter);
		} catch (Exception ex) {
			LogHandler.log(ex);
		}
	}

	/**
	 * Rows 0 to 9 show the pager at the same position, setting save_ac to 0 for home or 1 for a
	 * section and scrolling that section to its top. Rows 10 to 12 replace content_frame with
	 * another fragment, hide the pager and set save_ac to 2. Afterwards the row is marked checked
	 * and the drawer closed.
	 */
	public void selectItem(int position) {
		try {
			if (position == 0) {
				save_ac = 0;
				mPager.setVisibility(View.VISIBLE);
				mPager.setCurrentItem(position);
			} else if (position == 10) { // <--Favorites
				FragmentFavorites fragment = new FragmentFavorites();
				fragmentManager = getSupportFragmentManager();
				// Only favorites is added to the back stack, under TAG_FRAGMENT; settings and
				// about us replace the frame without a back stack entry.
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, TAG_FRAGMENT)
						.addToBackStack(null).commit();
				mPager.setVisibility(View.GONE);
				save_ac = 2;
			} else if (position == 11) { // <--Setting
				FragmentSetting fragment = new FragmentSetting();
				fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
				mPager.setVisibility(View.GONE);
				save_ac = 2;
			} else if (position == 12) { // <--About us
				FragmentAboutUs fragment = new FragmentAboutUs();
				fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
				mPager.setVisibility(View.GONE);
				save_ac = 2;
			} else {
				save_ac = 1;
				mPager.setVisibility(View.VISIBLE);
				mPager.setCurrentItem(position);
				if(position == 1 && FragmentTopNews.listView != null){
					FragmentTopNews.listView.setSelection(0);
				}else if(position == 2 && FragmentNation.listView != null){
					FragmentNation.listView.setSelection(0);
				}else if(position == 3 && FragmentHongKong.listView != null){
					FragmentHongKong.listView.setSelection(0);
				}else if(position == 4 && FragmentAsia.listView != null){
					FragmentAsia.listView.setSelection(0);
				}else if(position == 5 && FragmentBusiness.listView != null){
					FragmentBusiness.listView.setSelection(0);
				}else if(position == 6 && FragmentSports.listView != null){
					FragmentSports.listView.setSelection(0);
				}else if(position == 7 && FragmentOpinion.listView != null){
					FragmentOpinion.listView.setSelection(0);
				}else if(position == 8 && FragmentPhoto.gridView != null){
					FragmentPhoto.gridView.setSelection(0);
				}else if(position == 9 && FragmentLife.listView != null){
					FragmentLife.listView.setSelection(0);
				}
			}
			lstDrawer.setItemChecked(position, true);
			layDrawer.closeDrawer(lstDrawer);

		} catch (Exception ex) {
			LogHandler.log(ex);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		try {

			mTitle = title;
			getSupportActionBar().setTitle(mTitle);
		} catch (Exception ex) {
			LogHandler.log(ex);
		}
	}
}
