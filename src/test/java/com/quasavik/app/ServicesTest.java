/*
 * Robolectric tests of the app's background services: the crash handler that shows a low-memory
 * dialog and exits, logging that reaches the log server, picture caching in the files folder, the
 * favourites store, the transfer timer and the RSS reader. Most tests call startApp first, so
 * MainActivity.l_path and the section readers are ready. The log test polls report, which filters
 * the lines of reports() by field name. The favourites test uses its own temporary folder and
 * needs no started app.
 */
package com.quasavik.app;

import static com.quasavik.app.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quasavik.app.RssReader.AndroidTimer;
import com.quasavik.app.RssReader.FavoritesHandler;
import com.quasavik.app.RssReader.FileHandler;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.RssReader.RssReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	@Test
	public void crashShowsTheMemoryDialogAndOkEndsTheApp()
	{
		startApp();
		// Calls the default handler directly, as the runtime would on an uncaught error, so the
		// test thread keeps running; for an OutOfMemoryError the test expects the
		// not-enough-memory message.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new OutOfMemoryError());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog l_alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.Not_enough_menory), shadowOf(l_alert).getMessage().toString());
		// exits counts the exit calls made while the lambda runs. The loop polls up to 100 × 50 ms
		// = 5 s, because the exit may come after the click returns, and exactly one call is
		// expected.
		assertEquals(1, exits(() -> {
			l_alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			for(int i = 0; i < 100 && exitCalls == 0; i++)
				sleep(50);
		}));
		// Removes the handler the app installed, so later tests in the same JVM don't send their
		// errors to it.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void loggedExceptionsAndMessagesReachTheLogServer()
	{
		startApp();
		// nanoTime makes the mark unique, so lines left in the report file by earlier runs can't
		// end the wait early.
		String l_mark = "mark" + System.nanoTime();
		LogHandler.log(new IllegalStateException(l_mark));
		LogHandler.log("state " + l_mark);
		waitFor(() -> report("errorMsg\t").contains("IllegalStateException: " + l_mark) && report("State\t").contains("state " + l_mark));
		// the version is the manifest's versionCode
		assertTrue(report("errorMsg\t").contains("[Version=77] "));
	}

	/**
	 * Joins every recorded line that starts with the field name and its tab; for example
	 * "errorMsg\t" gathers all error reports. An empty result means nothing has arrived yet, which
	 * keeps waitFor polling. IO failures are rethrown unchecked so the method can be used inside a
	 * lambda.
	 */
	private static String report(String p_field)
	{
		try
		{
			String l_result = "";
			for(String l_line : reports().split("\n"))
				if(l_line.startsWith(p_field))
					l_result += l_line;
			return l_result;
		}
		catch(java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Test
	public void picturesAreDownloadedOnceThenReadFromTheFilesFolder()
	{
		startApp();
		// the home headline's picture was cached by the start, under its file name
		File l_cached = new File(MainActivity.l_path, "picture-1.png");
		// The assert shows the start had cached the picture, and the delete makes the next
		// getImage download it again.
		assertTrue(l_cached.delete());
		Drawable l_wide = RssReader.getImage("images/picture-1.png");
		assertEquals(320, l_wide.getIntrinsicWidth());
		assertEquals(180, l_wide.getIntrinsicHeight());
		assertTrue(l_cached.exists());
		// Overwrites the cache with a 12×34 bitmap; getImage then reports width 12 instead of the
		// downloaded 320, so the file is read instead of fetched.
		FileHandler.writeImage(MainActivity.l_path, "picture-1.png", new BitmapDrawable(Bitmap.createBitmap(12, 34, Bitmap.Config.ARGB_8888)));
		assertEquals(12, RssReader.getImage("images/picture-1.png").getIntrinsicWidth());
		assertNull(RssReader.getImage(""));
	}

	@Test
	public void favouritesStoreKeepsOneLineALink() throws Exception
	{
		String l_path = Files.createTempDirectory("favorites").toString();
		assertNull(FavoritesHandler.getFavorites(l_path));
		String l_a = "<item> <title>A</title> <link>http://www.news.example/a</link> </item>";
		String l_b = "<item> <title>B</title> <link>http://www.news.example/b</link> </item>";
		FavoritesHandler.addFavorites(l_path, l_a);
		// Same link with a new title: the expected contents below keep only the first A, so a
		// repeated link is not added.
		FavoritesHandler.addFavorites(l_path, l_a.replace("A", "A again"));
		FavoritesHandler.addFavorites(l_path, l_b);
		// Before any add getFavorites gave null; now the file it returns wraps the stored lines,
		// each ending in CRLF, in a root element.
		assertEquals("<root>" + l_a + "\r\n" + l_b + "\r\n</root>", read(FavoritesHandler.getFavorites(l_path)));
		FavoritesHandler.deleteFavorites(l_path, l_a);
		assertFalse(FavoritesHandler.isFavorites(l_path, l_a));
		assertTrue(FavoritesHandler.isFavorites(l_path, l_b));
		FavoritesHandler.clearFavorites(l_path);
		// Clearing leaves an empty root rather than no file.
		assertEquals("<root></root>", read(FavoritesHandler.getFavorites(l_path)));
	}

	@Test
	public void timerReportsSecondsAndKilobytesReceived()
	{
		MainActivity l_activity = startApp();
		AndroidTimer l_timer = new AndroidTimer(l_activity, l_activity.getPackageName());
		l_timer.start();
		assertTrue(l_timer.isStart());
		// whole seconds of the wall clock
		sleep(2000);
		// A 2000 ms sleep can cover 2 or 3 whole-second steps, hence [23] in the expected "record
		// N, 0KB" text; the record itself is the failure message.
		l_timer.stop();
		assertFalse(l_timer.isStart());
		// the host counts no traffic for the app
		assertTrue(l_timer.record(), l_timer.record().matches(".*record   [23], 0KB"));
	}

	@Test
	public void readerKeepsItsItemsAndPositions() throws Exception
	{
		startApp();
		RssReader l_reader = new RssReader(MainActivity.l_path, "http://www.newsfeed.example/rss/nation.xml");
		l_reader.read();
		List<Map<String, Object>> l_items = l_reader.getItem();
		// Of the four nation items, item 3 has no enclosure and stores "", while item 1 keeps its
		// relative picture path.
		assertEquals(4, l_items.size());
		assertEquals("", l_items.get(3).get("enclosure"));
		assertEquals("images/nation-2.png", l_items.get(1).get("enclosure"));
		assertNotNull(l_items.get(0).get("image"));
		assertEquals("http://m.news.example/story/nation-4.html", l_reader.getStory(3));
		// Index 4 is past the last item and gives "" rather than throwing.
		assertEquals("", l_reader.getStory(4));
		// what a caller removes leaves the reader's positions
		l_items.remove(0);
		// Both asserts expect index 0 still to be nation-1 after the caller's removal, both in
		// getItem and in getStory.
		assertEquals(l_reader.getStory(0), ((Map<?, ?>) l_reader.getItem().get(0)).get("story"));
		assertEquals("http://m.news.example/story/nation-1.html", l_reader.getStory(0));

		// the favourites read back, and a failed read keeps them
		FavoritesHandler.addFavorites(MainActivity.l_path, (String) l_items.get(0).get("xml"));
		File l_file = FavoritesHandler.getFavorites(MainActivity.l_path);
		RssReader l_favorites = new RssReader(l_file);
		l_favorites.readFavorites();
		assertEquals(l_items.get(0).get("title"), ((Map<?, ?>) l_favorites.getItem().get(0)).get("title"));
		// With the file gone the second read fails, and the one item read before is expected to
		// stay.
		assertTrue(l_file.delete());
		l_favorites.readFavorites();
		assertEquals(1, l_favorites.getItem().size());
	}
}
