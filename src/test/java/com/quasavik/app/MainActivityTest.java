/*
 * Tests MainActivity on an app freshly started by Host.startApp against NewsServer's feeds: start,
 * home grid, section, opinion and photo pages, reload, offline start, drawer, back key and
 * clearData. Expected titles come from the same static RssReader objects the app fills, and are
 * compared with the views the adapters build. Counts such as 10 pager pages, 13 drawer rows and
 * four or five items a feed follow from the app and the served feeds, so changing either means
 * updating these numbers.
 */
package com.quasavik.app;

import static com.quasavik.app.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quasavik.app.Fragment.*;
import com.quasavik.app.RssReader.RssReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startShowsLoadingThenPagerAndDrawer()
	{
		MainActivity l_activity = startApp();
		// The loading dialog was shown during start and is closed once settle returns.
		assertTrue(ShadowDialog.getShownDialogs().contains(MainActivity.customerDialog));
		assertFalse(MainActivity.customerDialog.isShowing());
		assertEquals(10, MainActivity.mPager.getAdapter().getCount());
		assertEquals(13, ((ListView) l_activity.findViewById(R.id.left_drawer)).getAdapter().getCount());
		assertEquals(4, MainActivity.l_nation_reader.getItem().size());
		assertEquals(5, MainActivity.l_photo_reader.getItem().size());
	}

	@Test
	public void homePageShowsHeadlineAndSectionTiles()
	{
		MainActivity l_activity = startApp();
		HeaderGridView l_grid = FragmentMain.gridView;
		ListAdapter l_adapter = l_grid.getAdapter();
		List<Map<String, Object>> l_top = MainActivity.gl_pictureNews_reader.getItem();
		assertEquals(l_top.get(0).get("title"), text(l_adapter.getView(0, null, l_grid), R.id.tv_top_title));
		// the header fills its row; the rest of that row is an empty cell that can't be tapped
		assertEquals(10, l_adapter.getCount());
		// The header child spans the grid's width; tiles 2 and 3 share the row below it, side by
		// side.
		assertEquals(l_grid.getWidth(), l_grid.getChildAt(0).getWidth());
		assertTrue(l_grid.getChildAt(2).getTop() >= l_grid.getChildAt(0).getBottom());
		assertEquals(l_grid.getChildAt(2).getTop(), l_grid.getChildAt(3).getTop());
		assertTrue(l_grid.getChildAt(3).getLeft() >= l_grid.getChildAt(2).getRight());
		assertFalse(l_adapter.isEnabled(1));
		String[] l_sections = l_activity.getResources().getStringArray(R.array.section_title);
		// Tile i shows section name i - 2 and picture-news item i - 1, since item 0 is the
		// headline: tile 2 shows section 0 and item 1.
		for(int i = 2; i < 10; i++)
		{
			View l_tile = l_adapter.getView(i, null, l_grid);
			assertEquals(l_sections[i - 2], text(l_tile, R.id.tv_section));
			assertEquals(l_top.get(i - 1).get("title"), text(l_tile, R.id.tv_title));
		}
		View l_opinion = l_adapter.getView(7, null, l_grid);
		// The tile's picture is set later than the view is built, so the looper is idled until it
		// appears.
		waitFor(() -> ((ImageView) l_opinion.findViewById(R.id.iv_photo)).getDrawable() != null);
		assertEquals(R.drawable.homepage_opinion, shadowOf(((ImageView) l_opinion.findViewById(R.id.iv_photo)).getDrawable()).getCreatedFromResId());

		// The header opens StoryActivity with string extras: section "1", position "0".
		click(l_grid, 0);
		Intent l_story = nextStarted(l_activity);
		assertEquals(StoryActivity.class.getName(), l_story.getComponent().getClassName());
		assertEquals("1", l_story.getStringExtra("section"));
		assertEquals("0", l_story.getStringExtra("position"));
		// A section tile switches the pager to that page (5 here) instead of starting an activity.
		click(l_grid, 5);
		assertEquals(5, MainActivity.mPager.getCurrentItem());
		assertEquals(MainActivity.l_business_reader.getItem().size(), 4);
	}

	@Test
	public void sectionPagesShowBannerAndRowsAndOpenTheTappedStory()
	{
		MainActivity l_activity = startApp();
		// The two arrays pair by index; in each list, row 0 is the banner with tv_top_title and
		// later rows use tv_title.
		ListView[] l_lists = {FragmentTopNews.listView, FragmentNation.listView, FragmentHongKong.listView, FragmentAsia.listView,
				FragmentBusiness.listView, FragmentSports.listView, FragmentLife.listView};
		RssReader[] l_readers = {MainActivity.l_topnew_reader, MainActivity.l_nation_reader, MainActivity.l_hongkong_reader,
				MainActivity.l_asia_reader, MainActivity.l_business_reader, MainActivity.l_sports_reader, MainActivity.l_life_reader};
		for(int s = 0; s < l_lists.length; s++)
		{
			List<Map<String, Object>> l_items = l_readers[s].getItem();
			assertEquals(l_items.size(), l_lists[s].getAdapter().getCount());
			assertEquals(l_items.get(0).get("title"), text(l_lists[s].getAdapter().getView(0, null, l_lists[s]), R.id.tv_top_title));
			for(int i = 1; i < l_items.size(); i++)
				assertEquals(l_items.get(i).get("title"), text(l_lists[s].getAdapter().getView(i, null, l_lists[s]), R.id.tv_title));
		}
		// the Nation headline's picture is tall, so the second banner view shows it
		View l_banner = FragmentNation.listView.getAdapter().getView(0, null, FragmentNation.listView);
		assertEquals(View.VISIBLE, l_banner.findViewById(R.id.iv_top_photo_2).getVisibility());
		assertEquals(View.GONE, l_banner.findViewById(R.id.iv_top_photo).getVisibility());

		// Extras are strings: Nation is section "2", and the position is the tapped row index.
		click(FragmentNation.listView, 2);
		Intent l_story = nextStarted(l_activity);
		assertEquals("2", l_story.getStringExtra("section"));
		assertEquals("2", l_story.getStringExtra("position"));
		click(FragmentHongKong.listView, 0);
		assertEquals("3", nextStarted(l_activity).getStringExtra("section"));
	}

	@Test
	public void opinionPageListsTitlesDescriptionsAndPictures()
	{
		MainActivity l_activity = startApp();
		List<Map<String, Object>> l_items = MainActivity.l_opinion_reader.getItem();
		ListView l_list = FragmentOpinion.listView;
		assertEquals(4, l_list.getAdapter().getCount());
		// getChildAt(1) is the second laid-out row, which matches adapter position 1 only while
		// the list is at the top.
		View l_row = l_list.getChildAt(1);
		assertEquals(l_items.get(1).get("title"), text(l_row, R.id.tv_title));
		assertEquals(l_items.get(1).get("description"), text(l_row, R.id.tv_content));
		waitFor(() -> ((ImageView) l_row.findViewById(R.id.iv_photo)).getDrawable() != null);
		click(l_list, 1);
		Intent l_story = nextStarted(l_activity);
		// Opinion stories open as section "7".
		assertEquals("7", l_story.getStringExtra("section"));
		assertEquals("1", l_story.getStringExtra("position"));
	}

	@Test
	public void photoPageOpensTheStoryOfEachPicture()
	{
		MainActivity l_activity = startApp();
		HeaderGridView l_grid = FragmentPhoto.gridView;
		List<Map<String, Object>> l_items = MainActivity.l_photo_reader.getItem();
		// The photo grid is a HeaderGridView too: position 0 is item 0's header, and tile
		// positions p from 2 on show item p - 1, so position 3 opens position "2" in section "8".
		assertEquals(l_items.get(0).get("title"), text(l_grid.getAdapter().getView(0, null, l_grid), R.id.tv_top_title));
		assertEquals(l_items.get(1).get("title"), text(l_grid.getAdapter().getView(2, null, l_grid), R.id.tv_title));
		click(l_grid, 0);
		assertEquals("0", nextStarted(l_activity).getStringExtra("position"));
		click(l_grid, 3);
		Intent l_story = nextStarted(l_activity);
		assertEquals("8", l_story.getStringExtra("section"));
		assertEquals("2", l_story.getStringExtra("position"));
	}

	@Test
	public void reloadReadsTheFeedAgainBehindTheLoadingDialog()
	{
		MainActivity l_activity = startApp();
		// Emptying the reader first means the four items counted afterwards must come from the
		// reload.
		MainActivity.l_nation_reader.clearData();
		l_activity.selectItem(2);
		((View) FragmentNation.listView.getParent()).findViewById(R.id.btn_reload).performClick();
		// Reload shows a Loading dialog at once; settle then waits until it closes.
		assertTrue(ShadowDialog.getLatestDialog() instanceof Loading && ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertEquals(4, MainActivity.l_nation_reader.getItem().size());
		assertEquals(4, FragmentNation.listView.getAdapter().getCount());

		// The home reload refills gl_Home_data with 9 entries (headline plus 8 tiles), giving the
		// grid its 2 header cells plus 8 tiles again.
		MainActivity.gl_Home_data.clear();
		l_activity.selectItem(0);
		((View) FragmentMain.gridView.getParent()).findViewById(R.id.btn_reload).performClick();
		settle();
		waitFor(() -> FragmentMain.gridView.getAdapter() != null && FragmentMain.gridView.getAdapter().getCount() == 10);
		assertEquals(9, MainActivity.gl_Home_data.size());
	}

	@Test
	public void offlineStartAlertsAndStillShowsWhatTheReadersHold()
	{
		// Must come before startApp so the app finds no network while it starts.
		offline();
		startApp();
		AlertDialog l_alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(l_alert.isShowing());
		assertEquals(string(R.string.no_network), shadowOf(l_alert).getMessage().toString());
		// The negative button closes the alert, and gl_isOpen_Dialog goes back to false.
		l_alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !l_alert.isShowing());
		assertFalse(MainActivity.gl_isOpen_Dialog);
		// Although offline, the Nation list is expected to show four rows from what the readers
		// hold.
		assertEquals(4, FragmentNation.listView.getAdapter().getCount());
	}

	@Test
	public void drawerOpensAndSwitchesPagesAndScreens()
	{
		MainActivity l_activity = startApp();
		((View) FragmentMain.gridView.getParent()).findViewById(R.id.btn_menu).performClick();
		// Goes through drawn on each round, so the drawer's slide advances while the looper idles.
		waitFor(() -> drawn(MainActivity.layDrawer).isDrawerOpen(GravityCompat.START));
		ListView l_drawer = (ListView) l_activity.findViewById(R.id.left_drawer);
		// Rows 0 to 9 pick pager pages (row 6 gives page 6); rows 10 to 12 hide the pager and put
		// Favorites, Settings or About Us in content_frame.
		click(l_drawer, 6);
		assertEquals(6, MainActivity.mPager.getCurrentItem());
		waitFor(() -> !drawn(MainActivity.layDrawer).isDrawerVisible(GravityCompat.START));
		Class<?>[] l_screens = {FragmentFavorites.class, FragmentSetting.class, FragmentAboutUs.class};
		for(int i = 10; i < 13; i++)
		{
			click(l_drawer, i);
			settle();
			assertEquals(View.GONE, MainActivity.mPager.getVisibility());
			assertEquals(l_screens[i - 10], l_activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
		}
		// Row 0 shows the pager again, at the home page.
		click(l_drawer, 0);
		assertEquals(View.VISIBLE, MainActivity.mPager.getVisibility());
		assertEquals(0, MainActivity.mPager.getCurrentItem());
	}

	// the drawer slides as it is drawn
	private static DrawerLayout drawn(DrawerLayout p_drawer)
	{
		p_drawer.computeScroll();
		return p_drawer;
	}

	@Test
	public void backKeyExitsAtHomeAndGoesHomeFromSectionsAndDrawerScreens()
	{
		MainActivity l_activity = startApp();
		KeyEvent l_back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// At home, back calls System.exit exactly once; exits counts the call instead of ending
		// the JVM.
		assertEquals(1, exits(() -> l_activity.onKeyDown(KeyEvent.KEYCODE_BACK, l_back)));
		// other keys are left to the system
		assertFalse(l_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// From a section page, back returns to page 0; from the Settings screen, back shows the
		// pager and leaves save_ac at 0.
		l_activity.selectItem(4);
		l_activity.onKeyDown(KeyEvent.KEYCODE_BACK, l_back);
		assertEquals(0, MainActivity.mPager.getCurrentItem());
		l_activity.selectItem(11);
		l_activity.onKeyDown(KeyEvent.KEYCODE_BACK, l_back);
		assertEquals(View.VISIBLE, MainActivity.mPager.getVisibility());
		assertEquals(0, MainActivity.save_ac);
	}

	@Test
	public void clearDataKeepsThePageAndItsNeighbours()
	{
		startApp();
		// clearData(5) keeps page 5 and its neighbours 4 and 6, and the readers array is indexed
		// page - 1, so only Asia, Business and Sports keep items; Nation's list then shows one row
		// while Asia's keeps four.
		MainActivity.clearData(5);
		RssReader[] l_readers = {MainActivity.l_topnew_reader, MainActivity.l_nation_reader, MainActivity.l_hongkong_reader,
				MainActivity.l_asia_reader, MainActivity.l_business_reader, MainActivity.l_sports_reader,
				MainActivity.l_opinion_reader, MainActivity.l_photo_reader, MainActivity.l_life_reader};
		for(int l_page = 1; l_page <= 9; l_page++)
			assertEquals("page " + l_page, l_page >= 4 && l_page <= 6, l_readers[l_page - 1].getItem().size() > 0);
		assertEquals(1, FragmentNation.listView.getAdapter().getCount());
		assertEquals(4, FragmentAsia.listView.getAdapter().getCount());
	}
}
