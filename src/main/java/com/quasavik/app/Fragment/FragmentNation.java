/*
 * Shows the nation news list. Each time the view is created, a worker thread runs the nation
 * reader, and a runnable on gl_handler polls every 100 ms until that thread ends. It then warns
 * once if the device is offline, fills the list with setData() and closes the Loading dialog. The
 * first reader item becomes the list header and the rest go to an RssAdapter, and tapping a row
 * opens StoryActivity. The reload button clears the reader's data and repeats the same worker and
 * poller cycle, guarded by isOpenDialog.
 */
package com.quasavik.app.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavik.app.Adapter.RssAdapter;
import com.quasavik.app.Loading;
import com.quasavik.app.MainActivity;
import com.quasavik.app.R;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.StoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentNation extends Fragment
{
	private List<HashMap<String, Object>> list			= null;
	ImageView								iv_top_photo;
	TextView								tv_top_title;
	/**
	 * Picture and title of item 0, kept after that item is removed from gl_myList.
	 */
	Drawable								l_save_drawable;
	String								l_save_text;
	ImageButton								btn_reload;
	Loading									customerDialog;
	View									header;
	public static ListView					listView;
	RssAdapter								gl_adapter;
	/**
	 * Current worker; the poller checks its isAlive(), and the reload button replaces it with a
	 * new thread.
	 */
	Thread									gl_thread;
	private static Handler					gl_handler				= new Handler();
	ArrayList<HashMap<String, Object>>		gl_myList				= new ArrayList<HashMap<String, Object>>();

	boolean									isOpenDialog			= false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return initView(inflater, container);
	}

	@SuppressWarnings("static-access")
	private View initView(LayoutInflater inflater, ViewGroup container)
	{
		try
		{
			View view = inflater.inflate(R.layout.fragment_topnews, container, false);
			listView = (ListView) view.findViewById(R.id.listView);
			header = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_top, null);

			listView.addHeaderView(header);
			customerDialog = new Loading(getActivity());
			customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置为透明背景
			customerDialog.show();
			customerDialog.setCanceledOnTouchOutside(false);
			customerDialog.setCancelable(false);
			gl_thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					MainActivity.l_nation_reader.read();
					gl_thread.interrupt();
				}
			});
			gl_thread.start();
			// Posted after start() so the first isAlive() check sees a started thread.
			gl_handler.postDelayed(gl_runnable, 100);
			return view;
		}
		catch (Exception e)
		{
			LogHandler.log(e);
			// On failure a plain layout without the header is returned so the fragment still has a
			// view.
			return inflater.inflate(R.layout.fragment_topnews, container, false);
		}
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			// init() must come first, since setListener() uses the btn_reload that init() looks
			// up.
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
			((RelativeLayout) getView().findViewById(R.id.relativeLayout)).setBackgroundResource(R.drawable.mainbanner_bg_gray);
			// The shared title-bar layout is restyled for this section with a gray banner and the
			// nation title image.
			ImageButton titlebar_menu = (ImageButton) getView().findViewById(R.id.btn_menu);
			((ImageView) getView().findViewById(R.id.iv_title)).setImageResource(R.drawable.title_nation);
			btn_reload = (ImageButton) getView().findViewById(R.id.btn_reload);
			titlebar_menu.setOnClickListener(new View.OnClickListener()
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

	private Runnable	gl_runnable	= new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										// Keeps rescheduling itself every 100 ms while the worker
										// is alive; only after it ends is the list filled.
										if (gl_thread.isAlive())
										{
											gl_handler.postDelayed(gl_runnable, 100);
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
											// setData runs even when offline, showing whatever the
											// reader holds at that moment.
											setData();
											isOpenDialog = false;
											customerDialog.dismiss();
										}
									}
									catch (Exception e)
									{
										LogHandler.log(e);
									}
								}
							};

	/**
	 * An empty reader list makes get(0) throw; that is only logged, so the header and list stay as
	 * they were.
	 */
	private void setData()
	{
		try
		{
			// getItem() hands out a copy of the reader's list, so removing item 0 below leaves
			// the reader's data as it is.
			gl_myList = (ArrayList) MainActivity.l_nation_reader.getItem();
			if (gl_myList != null)
			{
				l_save_drawable = (Drawable) gl_myList.get(0).get("image");
				l_save_text = "" + gl_myList.get(0).get("title");
				// The cast expects a BitmapDrawable, and any other type throws so the whole update
				// is only logged; a null image skips the photo but still sets the title.
				BitmapDrawable bd = (BitmapDrawable) l_save_drawable;
				if (bd != null)
				{
					int height = bd.getBitmap().getHeight();
					int width = bd.getBitmap().getWidth();

					// Wider-than-tall pictures go to iv_top_photo and the rest to iv_top_photo_2,
					// with the other view hidden: 800x600 uses iv_top_photo, 600x800 uses
					// iv_top_photo_2.
					if (width > height)
					{
						iv_top_photo = (ImageView) header.findViewById(R.id.iv_top_photo);
						ImageView iv_top_photo_2 = (ImageView) header.findViewById(R.id.iv_top_photo_2);
						iv_top_photo.setVisibility(View.VISIBLE);
						iv_top_photo_2.setVisibility(View.GONE);
					}
					else
					{
						iv_top_photo = (ImageView) header.findViewById(R.id.iv_top_photo_2);
						ImageView iv_top_photo_2 = (ImageView) header.findViewById(R.id.iv_top_photo);
						iv_top_photo.setVisibility(View.VISIBLE);
						iv_top_photo_2.setVisibility(View.GONE);
					}

					iv_top_photo.setImageDrawable(l_save_drawable);

				}
				tv_top_title = (TextView) header.findViewById(R.id.tv_top_title);
				tv_top_title.setText(l_save_text);
				// Once item 0 is removed, the header holds position 0, so row p shows the item
				// that sat at index p in the reader's list, e.g. position 1 is original item 1;
				// that position is sent to StoryActivity.
				gl_myList.remove(0);
				gl_adapter = new RssAdapter(getActivity(), R.layout.list_item_normal_category, gl_myList);
				listView.setAdapter(gl_adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// A tap does nothing while offline.
						if (MainActivity.isOnline())
						{
							Intent l_intent = new Intent(getActivity(), StoryActivity.class);
							l_intent.putExtra("section", "" + MainActivity.nation_story);
							l_intent.putExtra("position", "" + position);
							startActivity(l_intent);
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
							// The shared nation data and the reader are both emptied before the
							// new read, so old items are not shown again.
							isOpenDialog = true;
							MainActivity.gl_nation_news_data.clear();
							MainActivity.l_nation_reader.clearData();
							customerDialog = new Loading(getActivity());
							customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置为透明背景
							customerDialog.show();
							customerDialog.setCanceledOnTouchOutside(false);
							customerDialog.setCancelable(false);
							gl_thread = new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									MainActivity.l_nation_reader.read();
									gl_thread.interrupt();
								}
							});
							gl_thread.start();
							// The first poll waits 1000 ms instead of 100; after that the poller
							// repeats every 100 ms until the worker ends.
							gl_handler.postDelayed(gl_runnable, 1000);
					}
				}
			});
		}
		catch (Exception e)
		{
			LogHandler.log(e);
		}
	}
}
