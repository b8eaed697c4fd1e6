/*
 * Tests the favourites screen and the favourite-story screen on an app started by Host.startApp.
 * Each test first saves the first three Nation items through FavoritesHandler.addFavorites, using
 * each item's one-line xml from RssReader. It then opens the Favorites screen from drawer row 10
 * and waits until three rows are laid out. After that, the tests drive the list and
 * FavoritesActivity: opening, deleting and sharing ticked rows, swiping, resizing and deleting.
 * gl_saved keeps the three saved item maps, so the assertions compare titles, links and xml
 * against what was saved.
 */
package com.quasavik.app;

import static com.quasavik.app.Host.*;
import static com.quasavik.app.StoryActivityTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quasavik.app.Fragment.FragmentFavorites;
import com.quasavik.app.RssReader.FavoritesHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest
{
	/**
	 * The three saved item maps, in the order they were added; getItem builds a new list on each
	 * call, so this view does not change when the reader reads again.
	 */
	private List<Map<String, Object>> gl_saved;

	// three Nation stories saved, then the drawer's Favorites row
	private MainActivity openFavorites()
	{
		MainActivity l_main = startApp();
		// Needs at least three Nation items; MainActivityTest expects four after start.
		gl_saved = MainActivity.l_nation_reader.getItem().subList(0, 3);
		for(Map<String, Object> l_item : gl_saved)
			FavoritesHandler.addFavorites(MainActivity.l_path, (String) l_item.get("xml"));
		// Row 10 of the drawer is Favorites; MainActivityTest checks that it puts
		// FragmentFavorites in the content frame.
		l_main.selectItem(10);
		settle();
		// Counts laid-out children, so the looper is idled until all three rows are attached;
		// waitFor fails the test after 400 rounds.
		waitFor(() -> FragmentFavorites.listView.getChildCount() == 3);
		return l_main;
	}

	// ticks rows once their pictures are there, as a person would, then taps done
	private void tick(int... p_rows)
	{
		// A row is not ready while it lacks its delete checkbox or while both photo views are
		// still empty, because && binds tighter than ||; one picture of the two is enough.
		waitFor(() -> {
			for(int i = 0; i < FragmentFavorites.listView.getChildCount(); i++)
			{
				View l_row = FragmentFavorites.listView.getChildAt(i);
				if(l_row.findViewById(R.id.cb_delete) == null || ((ImageView) l_row.findViewById(R.id.iv_photo)).getDrawable() == null
						&& ((ImageView) l_row.findViewById(R.id.iv_photo2)).getDrawable() == null)
					return false;
			}
			return true;
		});
		// p_rows are child indexes, so with the three rows on screen tick(0, 2) ticks the first
		// and third saved stories.
		for(int l_row : p_rows)
			FragmentFavorites.listView.getChildAt(l_row).findViewById(R.id.cb_delete).performClick();
		// Done applies whichever mode, delete or share, was chosen before tick; settle then waits
		// out any loading dialog.
		FragmentFavorites.iv_done.performClick();
		settle();
	}

	@Test
	public void favouritesListShowsSavedStoriesAndOpensTheTappedOne()
	{
		MainActivity l_main = openFavorites();
		ListView l_list = FragmentFavorites.listView;
		for(int i = 0; i < 3; i++)
			assertEquals(gl_saved.get(i).get("title"), text(l_list.getChildAt(i), R.id.tv_title));
		// Row 1 is the second saved story; the started intent carries its position as the string
		// "1".
		click(l_list, 1);
		Intent l_intent = nextStarted(l_main);
		assertEquals(FavoritesActivity.class.getName(), l_intent.getComponent().getClassName());
		assertEquals("1", l_intent.getStringExtra("position"));
	}

	@Test
	public void deleteRemovesTheTickedStoriesFromFileAndList()
	{
		openFavorites();
		// The delete button switches the screen into delete mode, which is what makes the done
		// button visible.
		FragmentFavorites.iv_detele.performClick();
		assertEquals(View.VISIBLE, FragmentFavorites.iv_done.getVisibility());
		tick(0, 2);
		// Ticking rows 0 and 2 leaves only the second saved story, both in the list and in the
		// favourites file checked below.
		waitFor(() -> FragmentFavorites.listView.getChildCount() == 1);
		assertEquals(gl_saved.get(1).get("title"), text(FragmentFavorites.listView.getChildAt(0), R.id.tv_title));
		assertFalse(FavoritesHandler.isFavorites(MainActivity.l_path, (String) gl_saved.get(0).get("xml")));
		assertTrue(FavoritesHandler.isFavorites(MainActivity.l_path, (String) gl_saved.get(1).get("xml")));
		assertFalse(FavoritesHandler.isFavorites(MainActivity.l_path, (String) gl_saved.get(2).get("xml")));
	}

	@Test
	public void shareSendsTheTickedTitlesAndLinks()
	{
		MainActivity l_main = openFavorites();
		addShareTarget("com.example.chat", "Send");
		FragmentFavorites.btn_share_click.performClick();
		tick(0, 2);
		// Sharing starts a chooser; the send intent inside it holds each ticked story as "title -
		// link", joined by newlines in row order.
		Intent l_chooser = nextStarted(l_main);
		Intent l_send = l_chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(gl_saved.get(0).get("title") + " - " + gl_saved.get(0).get("link") + "\n"
				+ gl_saved.get(2).get("title") + " - " + gl_saved.get(2).get("link"), l_send.getStringExtra(Intent.EXTRA_TEXT));
		// Unlike delete, sharing leaves all three rows in the list.
		assertEquals(3, FragmentFavorites.listView.getAdapter().getCount());
	}

	@Test
	public void favouriteStorySwipesResizesSharesAndDeletes()
	{
		MainActivity l_main = openFavorites();
		click(FragmentFavorites.listView, 1);
		// The intent the list tap started is replayed into an activity built by Robolectric, so
		// the story screen can be driven directly.
		FavoritesActivity l_story = Robolectric.buildActivity(FavoritesActivity.class, nextStarted(l_main)).setup().get();
		assertEquals("http://m.news.example/story/nation-2.html", url(l_story, 0));
		assertPages(l_story, l_story.l_data, 1);
		// From position 1, a left swipe goes to 2, and a second one stays at 2 because three
		// favourites make 2 the last position.
		swipe(l_story, true);
		assertPages(l_story, l_story.l_data, 2);
		swipe(l_story, true);
		assertPages(l_story, l_story.l_data, 2);
		// Right swipes step back to 1 and then to 0, and one more stays at 0.
		for(int l_position = 1; l_position >= 0; l_position--)
		{
			swipe(l_story, false);
			assertPages(l_story, l_story.l_data, l_position);
		}
		swipe(l_story, false);
		assertPages(l_story, l_story.l_data, 0);
		assertTextSizeCycles(l_story);
		assertFalse(l_story.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertLinksRouted(l_story);
		addShareTarget("com.example.chat", "Send");
		l_story.findViewById(R.id.btn_share_click).performClick();
		Intent l_send = nextStarted(l_story).getParcelableExtra(Intent.EXTRA_INTENT);
		// After the swipes the screen is back at position 0, so share sends only the first saved
		// story.
		assertEquals(gl_saved.get(0).get("title") + " - " + gl_saved.get(0).get("link"), l_send.getStringExtra(Intent.EXTRA_TEXT));

		// Delete then done removes the story on screen (the first saved) from the file, keeps the
		// second and finishes the activity.
		l_story.findViewById(R.id.btn_delete_click).performClick();
		assertEquals(View.VISIBLE, l_story.findViewById(R.id.iv_done).getVisibility());
		l_story.findViewById(R.id.iv_done).performClick();
		assertFalse(FavoritesHandler.isFavorites(MainActivity.l_path, (String) gl_saved.get(0).get("xml")));
		assertTrue(FavoritesHandler.isFavorites(MainActivity.l_path, (String) gl_saved.get(1).get("xml")));
		assertTrue(l_story.isFinishing());
	}
}
