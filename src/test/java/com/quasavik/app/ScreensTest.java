/*
 * Tests the Settings and About Us screens. Font buttons are pressed by sending an ACTION_DOWN at
 * the button's centre to the R.id.relative layout; the test then checks the stored size and the
 * icon. Clearing the cache must delete a cached picture but keep favorites.xml. Other tests check
 * that the first start stores the font size once, and that the drawer's About Us page matches the
 * page AboutUsActivity loads.
 */
package com.quasavik.app;

import static com.quasavik.app.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * The point uses getX and getY, which are relative to the button's parent, so the button must
	 * sit directly in R.id.relative.
	 */
	private static void touch(MainActivity p_activity, int p_button)
	{
		ViewGroup l_relative = (ViewGroup) p_activity.findViewById(R.id.relative);
		View l_button = p_activity.findViewById(p_button);
		long l_time = SystemClock.uptimeMillis();
		l_relative.dispatchTouchEvent(MotionEvent.obtain(l_time, l_time, MotionEvent.ACTION_DOWN,
				l_button.getX() + l_button.getWidth() / 2, l_button.getY() + l_button.getHeight() / 2, 0));
	}

	@Test
	public void settingsPickTheFontSizeAndClearTheCachedPictures() throws IOException
	{
		MainActivity l_activity = startApp();
		l_activity.selectItem(11);
		settle();
		// Until layout the button is 0 wide and the touch would land at its corner.
		waitFor(() -> l_activity.findViewById(R.id.btn_r).getWidth() > 0);
		// btn_r stores "3" and shows the new_font_big icon; btn_c stores "2".
		touch(l_activity, R.id.btn_r);
		assertEquals("3", SettingPreferences.getSharedPreferences(SettingPreferences.KEY_FONTS_SIZE));
		assertEquals(R.drawable.new_font_big, shadowOf(l_activity.findViewById(R.id.iv_fontsize).getBackground()).getCreatedFromResId());
		touch(l_activity, R.id.btn_c);
		assertEquals("2", SettingPreferences.getSharedPreferences(SettingPreferences.KEY_FONTS_SIZE));

		// news-1.png is expected to be cached in l_path by the pictures loaded at start.
		File l_picture = new File(MainActivity.l_path, "news-1.png");
		File l_favorites = new File(MainActivity.l_path, "favorites.xml");
		// The favourites file is written so the test can show that clearing leaves it in place.
		new FileWriter(l_favorites).append("<item></item>").close();
		assertTrue(l_picture.exists());
		l_activity.findViewById(R.id.btn_clear).performClick();
		AlertDialog l_alert = ShadowAlertDialog.getLatestAlertDialog();
		l_alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The picture is deleted off the main thread, so the test waits for it to disappear.
		waitFor(() -> !l_picture.exists());
		assertTrue(l_favorites.exists());
	}

	@Test
	public void firstLaunchSetsTheFontSizeOnce()
	{
		startApp();
		// The first start stores "1"; after the size is set to 3, a second start must not write it
		// again.
		assertEquals("1", SettingPreferences.getSharedPreferences(SettingPreferences.KEY_FONTS_SIZE));
		SettingPreferences.setSharedPreferences(SettingPreferences.KEY_FONTS_SIZE, 3);
		startApp();
		assertEquals("3", SettingPreferences.getSharedPreferences(SettingPreferences.KEY_FONTS_SIZE));
	}

	@Test
	public void aboutUsShowsItsPageFromTheDrawerAndAsAnActivity()
	{
		MainActivity l_activity = startApp();
		l_activity.selectItem(12);
		settle();
		// loaded with a base URL, so the '#' of its colours can't cut the page short
		String l_page = shadowOf((WebView) l_activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(l_page.contains("color:#337fe5") && l_page.contains("Western countries."));
		// An AboutUsActivity built directly must load exactly the page the drawer's screen loaded.
		AboutUsActivity l_about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals(l_page, shadowOf((WebView) l_about.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
	}
}
