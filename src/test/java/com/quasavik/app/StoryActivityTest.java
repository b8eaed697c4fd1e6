/*
 * Robolectric tests of StoryActivity, which shows a story in three WebView pages held by a
 * ViewFlipper. open taps a row of the Nation list in a started MainActivity and builds the
 * activity from the intent that tap started, so the tests see the intent the app itself sends. The
 * static helpers are package-visible. assertPages treats the three pages as a ring: the shown
 * page, the next one and the one before it.
 */
package com.quasavik.app;

import static com.quasavik.app.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import com.quasavik.app.Fragment.FragmentNation;
import com.quasavik.app.RssReader.FavoritesHandler;
import com.quasavik.app.RssReader.RssReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest
{
	// a Nation story, opened from its row as the app opens it
	private static StoryActivity open(int p_position)
	{
		MainActivity l_main = startApp();
		click(FragmentNation.listView, p_position);
		return Robolectric.buildActivity(StoryActivity.class, nextStarted(l_main)).setup().get();
	}

	static String url(android.app.Activity p_activity, int p_page)
	{
		// Maps page index 0–2 to its WebView. A page never loaded gives "", which equals
		// getStory's result past either end.
		int[] l_pages = {R.id.page1_webView, R.id.page2_webView, R.id.page3_webView};
		String l_url = shadowOf((WebView) p_activity.findViewById(l_pages[p_page])).getLastLoadedUrl();
		return l_url == null ? "" : l_url;
	}

	// the page shown holds the story, the one after it the next story, the one before it the last
	static void assertPages(android.app.Activity p_activity, RssReader p_reader, int p_position)
	{
		// With child 1 shown, (1+1)%3=2 must hold the next story and (1+2)%3=0 the previous one;
		// at position 0 the previous page is expected to be empty.
		int l_shown = ((ViewFlipper) p_activity.findViewById(R.id.viewFlipper)).getDisplayedChild();
		assertEquals(p_reader.getStory(p_position), url(p_activity, l_shown));
		assertEquals(p_reader.getStory(p_position + 1), url(p_activity, (l_shown + 1) % 3));
		assertEquals(p_position == 0 ? "" : p_reader.getStory(p_position - 1), url(p_activity, (l_shown + 2) % 3));
	}

	@Test
	public void storyShowsTheTappedItemWithItsNeighboursAndBackCloses()
	{
		StoryActivity l_story = open(2);
		RssReader l_reader = MainActivity.l_nation_reader;
		// Before any swipe child 0 is shown, so tapping row 2 loads the third story into page 0.
		assertEquals("http://m.news.example/story/nation-3.html", url(l_story, 0));
		assertPages(l_story, l_reader, 2);
		// The activity does not consume a volume key.
		assertFalse(l_story.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		l_story.findViewById(R.id.btn_back).performClick();
		assertTrue(l_story.isFinishing());
	}

	@Test
	public void favouritesSectionShowsTheSavedStory()
	{
		startApp();
		RssReader l_reader = MainActivity.l_nation_reader;
		// Saves item 2 as the only favourite, then opens section "10" at position "0" (both extras
		// are strings); the test expects item 2's story there.
		FavoritesHandler.addFavorites(MainActivity.l_path, (String) ((Map<?, ?>) l_reader.getItem().get(2)).get("xml"));
		Intent l_intent = new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class).putExtra("section", "10").putExtra("position", "0");
		StoryActivity l_story = Robolectric.buildActivity(StoryActivity.class, l_intent).setup().get();
		assertEquals(l_reader.getStory(2), url(l_story, 0));
	}

	@Test
	public void linksWithAnAtSignStayInThePageAndMailLinksGoToAMailApp()
	{
		assertLinksRouted(open(1));
	}

	// a web link with an at-sign opens in its page; a mail link goes to a mail app, and to nothing when there is none
	static void assertLinksRouted(android.app.Activity p_story)
	{
		for(int l_id : new int[] {R.id.page1_webView, R.id.page2_webView, R.id.page3_webView})
		{
			WebView l_page = (WebView) p_story.findViewById(l_id);
			WebViewClient l_client = shadowOf(l_page).getWebViewClient();
			// An http URL containing an at-sign loads in the same page and starts no activity.
			l_client.shouldOverrideUrlLoading(l_page, "http://www.news.example/@editor");
			assertEquals("http://www.news.example/@editor", shadowOf(l_page).getLastLoadedUrl());
			assertNull(nextStarted(p_story));
			// A mailto link starts a plain-text intent with the address after the scheme in
			// EXTRA_EMAIL.
			l_client.shouldOverrideUrlLoading(l_page, "mailto:editor@news.example");
			Intent l_mail = nextStarted(p_story);
			assertEquals("text/plain", l_mail.getType());
			assertArrayEquals(new String[] {"editor@news.example"}, l_mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			// With checkActivities on, Robolectric requires an activity that resolves the intent,
			// and none is registered for mail. The app must absorb that failure and record no
			// start, and the flag is reset before the next page.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			l_client.shouldOverrideUrlLoading(l_page, "mailto:editor@news.example");
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
			assertNull(nextStarted(p_story));
		}
	}

	@Test
	public void swipesMoveOneStoryAndStopAtBothEnds()
	{
		StoryActivity l_story = open(0);
		RssReader l_reader = MainActivity.l_nation_reader;
		// A backward swipe at the first story changes nothing.
		swipe(l_story, false);
		assertPages(l_story, l_reader, 0);
		// Forward swipes walk positions 1 to 3. One more at the last item stays at 3, then
		// backward swipes return to 0.
		for(int l_position = 1; l_position <= 3; l_position++)
		{
			swipe(l_story, true);
			assertPages(l_story, l_reader, l_position);
		}
		swipe(l_story, true);
		assertPages(l_story, l_reader, 3);
		for(int l_position = 2; l_position >= 0; l_position--)
		{
			swipe(l_story, false);
			assertPages(l_story, l_reader, l_position);
		}
	}

	// taps the text button: each page takes the next size, which is kept in FONTS_SIZE
	static void assertTextSizeCycles(android.app.Activity p_story)
	{
		// Each tap gives 20, then 24, then wraps to 16, and the stored value goes 2, 3, then 1
		// (i+2, with 4 wrapping to 1). This assumes the setting starts at 1.
		int[] l_sizes = {20, 24, 16};
		for(int i = 0; i < 3; i++)
		{
			p_story.findViewById(R.id.btn_text_click).performClick();
			for(int l_page : new int[] {R.id.page1_webView, R.id.page2_webView, R.id.page3_webView})
				assertEquals(l_sizes[i], ((WebView) p_story.findViewById(l_page)).getSettings().getDefaultFontSize());
			assertEquals("" + (i + 2 > 3 ? 1 : i + 2), SettingPreferences.getSharedPreferences(SettingPreferences.KEY_FONTS_SIZE));
		}
	}

	@Test
	public void textButtonCyclesTheSizeAndKeepsIt()
	{
		assertTextSizeCycles(open(1));
	}

	@Test
	public void heartSavesAndRemovesTheStoryShown() throws IOException
	{
		StoryActivity l_story = open(2);
		String l_xml = (String) ((Map<?, ?>) MainActivity.l_nation_reader.getItem().get(2)).get("xml");
		l_story.findViewById(R.id.btn_favorites_click).performClick();
		assertTrue(FavoritesHandler.isFavorites(MainActivity.l_path, l_xml));
		// getFavoritesPath names the raw store, which holds the bare line plus CRLF, without the
		// root element that getFavorites adds.
		assertEquals(l_xml + "\r\n", read(new File(FavoritesHandler.getFavoritesPath(MainActivity.l_path))));
		// The first tap turns the background heart_red; the second tap restores the banner icon.
		assertEquals(R.drawable.heart_red, shadowOf(l_story.findViewById(R.id.btn_favorites).getBackground()).getCreatedFromResId());
		l_story.findViewById(R.id.btn_favorites_click).performClick();
		assertFalse(FavoritesHandler.isFavorites(MainActivity.l_path, l_xml));
		assertEquals(R.drawable.quasavik_mainbanner__icon_5, shadowOf(l_story.findViewById(R.id.btn_favorites).getBackground()).getCreatedFromResId());
	}

	@Test
	public void shareOffersOneSendIntentPerApp()
	{
		StoryActivity l_story = open(1);
		// Two apps answer a plain-text ACTION_SEND, so the share button has two targets.
		addShareTarget("com.example.email", "Compose");
		addShareTarget("com.example.chat", "Send");
		l_story.findViewById(R.id.btn_share_click).performClick();
		Map<?, ?> l_item = (Map<?, ?>) MainActivity.l_nation_reader.getItem().get(1);
		// The chooser's main intent targets the email package, with the title as subject and the
		// link as text. The other app gets one initial intent whose text joins title and link with
		// " - ".
		Intent l_chooser = nextStarted(l_story);
		assertEquals(Intent.ACTION_CHOOSER, l_chooser.getAction());
		Intent l_mail = l_chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.email", l_mail.getPackage());
		assertEquals(l_item.get("title"), l_mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(l_item.get("link"), l_mail.getStringExtra(Intent.EXTRA_TEXT));
		Parcelable[] l_others = l_chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, l_others.length);
		assertEquals(l_item.get("title") + " - " + l_item.get("link"), ((Intent) l_others[0]).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void offlineStoryAlertsAndClosesOnOk()
	{
		MainActivity l_main = startApp();
		click(FragmentNation.listView, 1);
		// The intent is taken while still online so the list tap works; the activity is built
		// after going offline.
		Intent l_intent = nextStarted(l_main);
		offline();
		StoryActivity l_story = Robolectric.buildActivity(StoryActivity.class, l_intent).setup().get();
		AlertDialog l_alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.no_network), shadowOf(l_alert).getMessage().toString());
		l_alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button finishes the activity, possibly later, hence waitFor.
		waitFor(l_story::isFinishing);
	}

	static void addShareTarget(String p_package, String p_name)
	{
		// Registers a resolver entry so package manager queries for a text/plain ACTION_SEND
		// return this package; the activity name joins package and name with a dot, for example
		// com.example.chat.Send.
		ResolveInfo l_info = new ResolveInfo();
		l_info.activityInfo = new ActivityInfo();
		l_info.activityInfo.packageName = p_package;
		l_info.activityInfo.name = p_package + "." + p_name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), l_info);
	}
}
