/*
 * Builds the home list, where each row shows a section heading taken by position from the
 * section_title string array, an item title, and an image scaled to about half the screen width.
 * getView inflates a new row. A worker thread then fetches the enclosure image through RssReader,
 * except at position 5, which uses the bundled homepage_opinion drawable. That thread posts a
 * UI-thread step that sizes the drawable and the ImageView. Because headings are indexed by
 * position, the data list must not be longer than that array.
 */
package com.quasavik.app.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasavik.app.R;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.RssReader.RssReader;

import java.util.ArrayList;
import java.util.HashMap;

public class MainAdapter extends ArrayAdapter{
	Context gl_context; 
	int gl_resource;    
	ArrayList<HashMap<String, Object>> gl_data = new ArrayList<HashMap<String,Object>>();	
	private String[] items_section = null;

	public MainAdapter(Context p_context, int p_resource,ArrayList<HashMap<String, Object>> p_data)
	{
	    super(p_context,p_resource,p_data.toArray());	  
	    try{
	    	gl_context = p_context;	    	         	  
	    	gl_resource = p_resource;
	    	gl_data = p_data;
			items_section = p_context.getResources().getStringArray(R.array.section_title);
	    }
	    	catch(Exception p_e){
	    	LogHandler.log(p_e);
	    }
	}
	
	@Override
	public View getView(final int p_position, View p_convertView,final ViewGroup parent)
	{
		View l_view = null;
		try
		{
			LayoutInflater l_inflater = (LayoutInflater)gl_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			l_view = l_inflater.inflate(gl_resource, null, false);
			TextView tv_section = (TextView)l_view.findViewById(R.id.tv_section);
			// A position past the end of items_section throws here, and the row comes back null.
			tv_section.setText(items_section[p_position]);
			final TextView l_textView = (TextView)l_view.findViewById(R.id.tv_title);
			l_textView.setText(gl_data.get(p_position).get("title") + "");
			
			final ImageView l_image = (ImageView) l_view.findViewById(R.id.iv_photo);
			final ImageView l_image2 = (ImageView) l_view.findViewById(R.id.iv_photo2);

			Thread l_thread = new Thread(new Runnable() {
				
				public void run() {
					try{						
						final Drawable l_drawable;
						// Row 5 never downloads; it takes its picture from resources, yet still
						// shows it only if that row's enclosure is non-empty.
						if(p_position == 5){
							l_drawable = gl_context.getResources().getDrawable(R.drawable.homepage_opinion);
						}else{
							l_drawable = RssReader.getImage(gl_data.get(p_position).get("enclosure")+"");
						}
						
						((Activity)gl_context).runOnUiThread(new Runnable() {
							
							public void run() {
								try {
									if (!gl_data.get(p_position).get("enclosure").equals(""))
									{
										DisplayMetrics l_metrics = l_image.getResources().getDisplayMetrics();
										if (l_metrics!=null){
											// The target width is half the screen minus 40 px, so
											// a 1080 px wide screen gives 500. The height keeps
											// the drawable's aspect ratio, so a 300x200 drawable
											// gets 333.
											final int l_width = l_metrics.widthPixels / 2 - 40;
											final int l_height = (int)(l_drawable.getIntrinsicHeight()*(float)l_width / l_drawable.getIntrinsicWidth());
											// The scale factor is densityDpi over 160, truncated
											// to an int: 480 dpi gives 3 and 420 dpi gives 2.
											float l_density = DisplayMetrics.DENSITY_DEFAULT;
											int l_dpi = l_metrics.densityDpi;
											// If the scaled width exceeds the target (300 x 3 =
											// 900 > 500), the bounds are clamped to the target
											// size. Otherwise the drawable keeps its scaled
											// intrinsic size. The ImageView itself is always sized
											// to the target.
											if(l_drawable.getIntrinsicWidth() * (int)(l_dpi / l_density)  > l_width){
												l_drawable.setBounds(0, 0, l_width, l_height);
											}else{
												l_drawable.setBounds(0, 0, l_drawable.getIntrinsicWidth() * (int)(l_dpi / l_density), l_drawable.getIntrinsicHeight() * (int)(l_dpi / l_density));
											}
											
											LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(l_width,l_height);
											l_params.gravity = Gravity.CENTER;
											l_image.setLayoutParams(l_params);	

											l_image2.setVisibility(View.GONE);
											l_image.setImageDrawable(l_drawable);
											l_image.setVisibility(View.VISIBLE);
										}
									}
									else{
										l_image.setImageDrawable(null);
										// INVISIBLE keeps iv_photo2's space in the layout while
										// iv_photo collapses.
										l_image2.setVisibility(View.INVISIBLE);
										l_image.setVisibility(View.GONE);										
									}										 
								} catch (Exception e) {
									LogHandler.log(e);
								}
							}
						});
						if (l_drawable!=null)
						{
							l_drawable.setCallback(null);
						}
					}catch(Exception p_e){
						LogHandler.log(p_e);
					}
				}
			});
			l_thread.start();
			
		}catch(Exception p_e){
			LogHandler.log(p_e);
			l_view = null;
		}
		return l_view;
	}
}
