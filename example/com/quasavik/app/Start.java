package com.quasavik.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavik.app.Fragment.FragmentMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does: the stand-in servers up, MainActivity launched under
 * Robolectric, the main looper run until the loading dialogs are gone; then prints the home page
 * and the drawer. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		MainActivity l_activity = Host.startApp();

		ListAdapter l_home = FragmentMain.gridView.getAdapter();
		System.out.println("Home page");
		System.out.println("  headline: " + ((TextView) l_home.getView(0, null, FragmentMain.gridView).findViewById(R.id.tv_top_title)).getText());
		// Position 0 is the headline and position 1 the blank cell beside it, so with two columns
		// the section tiles start at 2.
		for(int i = 2; i < l_home.getCount(); i++)
		{
			View l_tile = l_home.getView(i, null, FragmentMain.gridView);
			System.out.println("  tile " + i + ": [" + ((TextView) l_tile.findViewById(R.id.tv_section)).getText() + "] "
					+ ((TextView) l_tile.findViewById(R.id.tv_title)).getText());
		}

		ListView l_drawer = (ListView) l_activity.findViewById(R.id.left_drawer);
		System.out.println("Drawer: " + l_drawer.getAdapter().getCount() + " rows");
		for(int i = 0; i < l_drawer.getAdapter().getCount(); i++)
		{
			View l_row = l_drawer.getAdapter().getView(i, null, l_drawer);
			// Row 0 keeps its icon in iv_main and every other row in iv_section. The resource a
			// drawable was created from is printed by its entry name.
			int l_icon = shadowOf(((ImageView) l_row.findViewById(i == 0 ? R.id.iv_main : R.id.iv_section)).getDrawable()).getCreatedFromResId();
			System.out.println("  row " + i + ": " + l_activity.getResources().getResourceEntryName(l_icon));
		}
	}
}
