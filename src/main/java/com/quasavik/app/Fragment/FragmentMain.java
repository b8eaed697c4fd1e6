/*
 * Builds the home screen, a grid of picture news under a header. A worker thread refills
 * MainActivity.gl_Home_data through reload(). Meanwhile a runnable posted to gl_handler checks
 * every 100 ms until that worker ends, then warns once if the device is offline, fills the grid
 * with setData() and closes the Loading dialog. The reload button follows the same pattern with a
 * second thread and poller. The views, threads and handlers sit in static fields, so every
 * instance shares them, and onResume expects the view to exist already.
 */
package com.quasavik.app.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavik.app.Adapter.MainAdapter;
import com.quasavik.app.HeaderGridView;
import com.quasavik.app.Loading;
import com.quasavik.app.MainActivity;
import com.quasavik.app.R;
import com.quasavik.app.RssReader.AndroidTimer;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.StoryActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentMain extends Fragment
{
	/**
	 * Worker for the first load; gl_runnable polls its isAlive() state, so it must be assigned
	 * before that runnable is posted.
	 */
	public static Thread		gl_thread;
	public static Thread		gl_thread_reload;
	/**
	 * One-shot flag: when true, initView shows what gl_Home_data already holds without fetching,
	 * then resets it to false so the next view creation fetches again.
	 */
	public static boolean		dontreload				= false;
	public static HeaderGridView	gridView;
	public static ListView		listView;
	private static Handler		gl_handler				= new Handler();
	private static Handler		gl_handler_reload		= new Handler();
	MainAdapter					gl_adapter;
	public String[]				section_title			= null;
	ArrayList<HashMap<String, Object>>	gl_myList				= new ArrayList<HashMap<String, Object>>();
	public ImageButton			btn_menu, btn_reload;
	/**
	 * Set while a reload started by the button is running, so a second click starts nothing; the
	 * pollers clear it once their worker has ended.
	 */
	boolean						isOpenDialog			= false;
	AndroidTimer time;
	View header;
	Loading customerDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return initView(inflater, container);
	}

	private View initView(LayoutInflater inflater, ViewGroup container)
	{
		try
		{
			View view = inflater.inflate(R.layout.fragment_main, container, false);
			gridView = (HeaderGridView) view.findViewById(R.id.gridView);
			header = getActivity().getLayoutInflater().inflate(R.layout.list_item_top_homepage, null);
			gridView.addHeaderView(header);
			gridView.scrollTo(0, 0);
			if (!dontreload)
			{
				customerDialog = new Loading(getActivity());
				customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置为透明背景
				customerDialog.show();
				// Neither a touch outside nor back cancels the Loading dialog; only the pollers
				// dismiss it, once the worker ends or they hit an exception.
				customerDialog.setCanceledOnTouchOutside(false);
				customerDialog.setCancelable(false);
				gl_thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						reload();
						Thread.currentThread().interrupt();
					}
				});
				gl_thread.start();
				// The poller is posted after start() so its first isAlive() check sees a started
				// thread; it reposts itself every 100 ms until the worker finishes.
				gl_handler.postDelayed(gl_runnable, 100);
			}
			else
			{
				setData();
				dontreload = false;
			}
			return view;
		}
		catch (Exception e)
		{
			LogHandler.log(e);
			// If building the view fails, a plain layout without the grid header is returned so
			// the fragment still has a view.
			return inflater.inflate(R.layout.fragment_main, container, false);
		}
	}

	/**
	 * Runs on a worker thread, one worker at a time. It clears the shared home list and refills it
	 * from the picture-news reader. If the reader fails, the list stays empty and only a log entry
	 * is written.
	 */
	public static synchronized void reload()
	{
		try
		{
			MainActivity.gl_Home_data.clear();
			MainActivity.gl_pictureNews_reader.readTopItem();

			Log.d("cd_error", "MainActivity.gl_pictureNews_reader.getItem() : "
					+ MainActivity.gl_pictureNews_reader.getItem());

			if (MainActivity.gl_pictureNews_reader.getItem() == null
					|| MainActivity.gl_pictureNews_reader.getItem().size() == 0)
			{

				MainActivity.gl_Home_data.addAll(MainActivity.gl_pictureNews_reader.getItem());

			}
			else
			{

				MainActivity.gl_Home_data.addAll(MainActivity.gl_pictureNews_reader.getItem());

			}
		}
		catch (Exception e)
		{
			LogHandler.log(e);
		}
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			// init() must run before setListener(), because setListener() uses btn_reload, which
			// init() looks up; a failure in either is only logged.
			init();
			setListener();
		}
		catch (Exception e)
		{
			LogHandler.log(e);
		}
	}

	private void init()
	{
		try
		{
			btn_menu = (ImageButton) getView().findViewById(R.id.btn_menu);
			btn_reload = (ImageButton) getView().findViewById(R.id.btn_reload);
			btn_menu.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MainActivity.switchDrawer();
				}
			});
		}
		catch (Exception e)
		{
			LogHandler.log(e);
		}

	}

	/**
	 * Poller for the first load: while gl_thread is alive it reschedules itself, and afterwards it
	 * shows the data and closes the Loading dialog.
	 */
	private Runnable	gl_runnable	= new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										if (gl_thread.isAlive())
										{
											gl_handler.postDelayed(gl_runnable, 100);
										}
										else
										{
											if (!MainActivity.isOnline())
											{
												// MainActivity.gl_isOpen_Dialog is shared, so a
												// second no-network alert is not stacked while one
												// is showing; pressing OK clears it.
												if (!MainActivity.gl_isOpen_Dialog)
												{
													android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
															getActivity());
													builder.setCancelable(false);
													builder.setMessage(getResources().getString(
															R.string.no_network));
													builder.setNegativeButton(
															getResources().getString(R.string.btn_ok),
															new DialogInterface.OnClickListener()
															{

																@Override
																public void onClick(DialogInterface dialog, int which)
																{
																	dialog.dismiss();
																	MainActivity.gl_isOpen_Dialog = false;
																}
															});
													builder.create().show();
													MainActivity.gl_isOpen_Dialog = true;
												}
											}
											// setData runs whether or not the device is online, so
											// an empty gl_Home_data simply leaves the grid
											// unfilled.
											setData();
											customerDialog.dismiss();
											isOpenDialog = false;
										}
									}
									catch (Exception e)
									{
										LogHandler.log(e);
										customerDialog.dismiss();
									}
								}
							};
	/**
	 * Poller for the reload button; unlike gl_runnable it does not call setData but dismisses the
	 * dialog, clears isOpenDialog and reassigns MainActivity.mPager's adapter.
	 */
	private Runnable	gl_runnable_reload	= new Runnable()
								{
									@Override
									public void run()
									{
										try
										{
											if (gl_thread_reload.isAlive())
											{
												gl_handler_reload.postDelayed(gl_runnable_reload, 100);
											}
											else
											{
												if (!MainActivity.isOnline())
												{
													if (!MainActivity.gl_isOpen_Dialog)
													{
														android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
																getActivity());
														builder.setCancelable(false);
														builder.setMessage(getResources().getString(
																R.string.no_network));
														builder.setNegativeButton(
																getResources().getString(R.string.btn_ok),
																new DialogInterface.OnClickListener()
																{

																	@Override
																	public void onClick(DialogInterface dialog,
																			int which)
																	{
																		dialog.dismiss();
																		MainActivity.gl_isOpen_Dialog = false;
																	}
																});
														builder.create().show();
														MainActivity.gl_isOpen_Dialog = true;
													}
												}
												customerDialog.dismiss();
												isOpenDialog = false;
												MainActivity.mPager.setAdapter(MainActivity.mPagerAdapter);
											}
										}
										catch (Exception e)
										{
											LogHandler.log(e);
											customerDialog.dismiss();
										}
									}
								};

	public void setListener()
	{
		try
		{
			btn_reload.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					if (!isOpenDialog)
					{
						// The shared list is emptied on the main thread before the worker starts,
						// and reload() clears it again before refilling it.
						MainActivity.gl_Home_data.clear();
						isOpenDialog = true;
						customerDialog = new Loading(getActivity());
						customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置为透明背景
						customerDialog.show();
						customerDialog.setCanceledOnTouchOutside(false);
						customerDialog.setCancelable(false);
						gl_thread_reload = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								reload();
								// The top-news reader runs on the same worker after the home list,
								// so the poller waits for both reads.
								MainActivity.l_topnew_reader.read();
								// The worker interrupts itself once done. The reload poller
								// watches gl_thread_reload.isAlive(), which becomes false when
								// run() returns.
								Thread.currentThread().interrupt();
							}
						});
						gl_thread_reload.start();
						gl_handler_reload.postDelayed(gl_runnable_reload, 100);
					}
				}
			});

		}
		catch (Exception e)
		{
			LogHandler.log(e);
		}
	}

	/**
	 * Copies gl_Home_data into gl_myList. Only when exactly nine items are present does it fill
	 * the header from item 0 and hand the remaining eight to the grid adapter; any other count
	 * leaves the grid as it was.
	 */
	private void setData()
	{
		try
		{
			gl_myList.clear();
			if (MainActivity.gl_Home_data.size() != 0)
			{
				for (int i = 0; i < MainActivity.gl_Home_data.size(); i++)
				{
					gl_myList.add(MainActivity.gl_Home_data.get(i));
				}
			}
			if (gl_myList != null && gl_myList.size() == 9)
			{
				ImageView iv_top_photo = (ImageView) header.findViewById(R.id.iv_top_photo);
				TextView tv_top_title = (TextView) header.findViewById(R.id.tv_top_title);
				Drawable l_drawable = (Drawable) MainActivity.gl_Home_data.get(0).get("image");
				if(l_drawable!=null)
				{
					DisplayMetrics l_metrics = getActivity().getResources().getDisplayMetrics();              
					// Target width is the screen width less 40 px, and the height keeps the
					// picture's aspect ratio: a 1080 px screen gives 1040, and a 600x400 picture
					// then gets 400*1040/600 = 693.
					int l_width = l_metrics.widthPixels-40;
					int l_height = (int)((float)l_drawable.getIntrinsicHeight()*l_width/l_drawable.getIntrinsicWidth());
					int dpi = l_metrics.densityDpi;
					
					// The density factor is the whole-number quotient of densityDpi by
					// DENSITY_DEFAULT (160), e.g. 480 dpi gives 3; a picture wider than the target
					// once scaled is bounded to the target size, otherwise to its scaled intrinsic
					// size.
					if(l_drawable.getIntrinsicWidth()* (dpi/DisplayMetrics.DENSITY_DEFAULT) > l_width)
					{
						l_drawable.setBounds(0, 0, l_width, l_height);
					}
					else
					{
						l_drawable.setBounds(0, 0, l_drawable.getIntrinsicWidth()* (dpi/DisplayMetrics.DENSITY_DEFAULT), l_drawable.getIntrinsicHeight()* (dpi/DisplayMetrics.DENSITY_DEFAULT));
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(l_width, l_height);
					layoutParams.gravity = Gravity.CENTER;
					iv_top_photo.setLayoutParams(layoutParams); 
					((ImageView) header.findViewById(R.id.imageView2)).setVisibility(View.GONE);
				}
				iv_top_photo.setImageDrawable(l_drawable);
				tv_top_title.setText("" + MainActivity.gl_Home_data.get(0).get("title"));
				ArrayList<String> l_myList_section = new ArrayList<String>();

				section_title = getResources().getStringArray(R.array.section_title);
				// Item i of gl_Home_data pairs with section_title[i-1], so with nine items the
				// array needs at least eight entries.
				for (int i = 1; i < MainActivity.gl_Home_data.size(); i++)
				{
					l_myList_section.add(section_title[i - 1]);
				}
				// Item 0 is already shown in the header, so it is removed before the adapter
				// receives the list.
				gl_myList.remove(0);

				gl_adapter = new MainAdapter(getActivity(), R.layout.list_item_homepage, gl_myList);
				gridView.setAdapter(gl_adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
					{
						// Position 0 opens the top-news story in StoryActivity, but only when
						// online; any other position switches the pager to that page index.
						// save_ac records which of the two paths was taken (0 or 1).
						if (position == 0)
						{
							if (MainActivity.isOnline())
							{
								Intent l_intent = new Intent(getActivity(), StoryActivity.class);
								l_intent.putExtra("section", "" + MainActivity.top_news_story);
								l_intent.putExtra("position", "" + position);
								MainActivity.save_ac = 0;
								startActivity(l_intent);
							}
						}
						else
						{
							MainActivity.mPager.setCurrentItem(position);
							MainActivity.save_ac = 1;
						}
					}
				});
			}
		}
		catch (Exception e)
		{
			LogHandler.log(e);
		}
	}

}
