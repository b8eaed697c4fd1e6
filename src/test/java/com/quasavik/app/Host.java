/*
 * Helpers that drive the app inside Robolectric. startApp starts NewsServer, resets the app
 * statics a fresh process would begin with, builds MainActivity through its lifecycle and then
 * calls settle. settle and the tests' other waits go through waitFor, which alternates idling the
 * main looper with short real sleeps so the app's worker threads can finish their reads. The
 * remaining helpers tap adapter rows, pop started intents, send swipes, read text and strings, cut
 * the network, count System.exit calls and read NewsServer.RECORD.
 */
package com.quasavik.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.quasavik.app.Fragment.FragmentFavorites;
import com.quasavik.app.Fragment.FragmentMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.NewsServer;

/**
 * Test helper: the stand-in servers up, the app started as its launcher starts it, and the main
 * looper run while the app's worker threads read.
 */
public class Host
{
	public static MainActivity startApp()
	{
		try
		{
			NewsServer.start();
		}
		catch(IOException e)
		{
			// Rethrown unchecked so tests calling startApp need no throws clause.
			throw new RuntimeException(e);
		}
		// a new process starts the app's statics at these values
		MainActivity.gl_isOpen_Dialog = false;
		MainActivity.save_ac = 0;
		FragmentMain.dontreload = false;
		FragmentFavorites.l_now_mode = FragmentFavorites.l_mode_notuse;
		MainActivity l_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return l_activity;
	}

	public static void offline()
	{
		Context l_context = RuntimeEnvironment.getApplication();
		// With no active network info the app sees no connection; call it before startApp for an
		// offline start.
		shadowOf((ConnectivityManager) l_context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	// runs the main looper until no loading dialog shows
	public static void settle()
	{
		// Only the app's Loading dialogs hold settle back; an alert left open does not.
		waitFor(() -> {
			for(Dialog l_dialog : ShadowDialog.getShownDialogs())
				if(l_dialog instanceof Loading && l_dialog.isShowing())
					return false;
			return true;
		});
	}

	public static void waitFor(BooleanSupplier p_done)
	{
		// Each round runs 100 ms of looper time and, if not yet done, sleeps 25 ms of real time;
		// 400 rounds give about 10 s of real sleep before the test fails.
		for(int i = 0; i < 400; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if(p_done.getAsBoolean())
				return;
			sleep(25);
		}
		fail("the app did not get there");
	}

	public static void click(AdapterView<?> p_list, int p_position)
	{
		// The view passed is freshly built by getView, not the on-screen child; the id comes from
		// the adapter, which is -1 for HeaderGridView header cells.
		p_list.performItemClick(p_list.getAdapter().getView(p_position, null, p_list), p_position, p_list.getAdapter().getItemId(p_position));
	}

	public static Intent nextStarted(android.app.Activity p_activity)
	{
		// Takes the next queued intent off Robolectric's list, so each call returns a different
		// one, or null when none is left.
		return shadowOf(p_activity).getNextStartedActivity();
	}

	// a swipe across the screen: to the left (next story) when p_left, else to the right
	public static void swipe(android.app.Activity p_activity, boolean p_left)
	{
		long l_time = SystemClock.uptimeMillis();
		// A left swipe goes from x 600 to x 50 at y 300 over 40 ms, with one move halfway; a right
		// swipe runs the other way.
		float l_from = p_left ? 600 : 50, l_to = p_left ? 50 : 600;
		p_activity.dispatchTouchEvent(MotionEvent.obtain(l_time, l_time, MotionEvent.ACTION_DOWN, l_from, 300, 0));
		p_activity.dispatchTouchEvent(MotionEvent.obtain(l_time, l_time + 20, MotionEvent.ACTION_MOVE, (l_from + l_to) / 2, 300, 0));
		p_activity.dispatchTouchEvent(MotionEvent.obtain(l_time, l_time + 40, MotionEvent.ACTION_UP, l_to, 300, 0));
	}

	public static String text(View p_view, int p_id)
	{
		return ((android.widget.TextView) p_view.findViewById(p_id)).getText().toString();
	}

	public static String string(int p_id)
	{
		return RuntimeEnvironment.getApplication().getString(p_id);
	}

	/**
	 * volatile because checkExit runs on whichever thread calls System.exit.
	 */
	public static volatile int exitCalls;

	// runs p_run with System.exit turned into a counted SecurityException; gives the count
	public static int exits(Runnable p_run)
	{
		exitCalls = 0;
		// Both checkPermission overrides allow everything, so only exit is intercepted; checkExit
		// counts the call and throws, so the JVM keeps running. If the exception escapes p_run it
		// escapes exits too, after finally has removed the manager.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission p_permission) {}
			public void checkPermission(Permission p_permission, Object p_context) {}
			public void checkExit(int p_status)
			{
				exitCalls++;
				throw new SecurityException("exit " + p_status);
			}
		});
		try
		{
			p_run.run();
		}
		finally
		{
			System.setSecurityManager(null);
		}
		return exitCalls;
	}

	public static String reports() throws IOException
	{
		// "" when nothing has been recorded yet.
		return NewsServer.RECORD.exists() ? read(NewsServer.RECORD) : "";
	}

	public static String read(File p_file) throws IOException
	{
		return new String(Files.readAllBytes(p_file.toPath()), "UTF-8");
	}

	public static void sleep(long p_millis)
	{
		try
		{
			// An interrupt is rethrown unchecked, which ends the wait.
			Thread.sleep(p_millis);
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
