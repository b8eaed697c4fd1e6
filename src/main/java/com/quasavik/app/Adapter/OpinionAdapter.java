/*
 * Shows opinion entries, each with a title, a description and an optional image taken from the
 * "enclosure" key. getView inflates a new row, fills both texts, and starts a thread that loads
 * the image through RssReader. That thread posts to the UI thread to show the image or collapse
 * the ImageView. Rows come back before the image arrives, and the context must be an Activity.
 */
package com.quasavik.app.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavik.app.R;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.RssReader.RssReader;

import java.util.ArrayList;
import java.util.HashMap;

public class OpinionAdapter extends ArrayAdapter{
	Context gl_context; 
	int gl_resource;  
	ArrayList<HashMap<String, Object>> gl_data = new ArrayList<HashMap<String,Object>>();	

	public OpinionAdapter(Context p_context, int p_resource,ArrayList<HashMap<String, Object>> p_data)
	{
	    // Unlike the other list adapters, this one passes the list itself to ArrayAdapter rather
	    // than a toArray() snapshot.
	    super(p_context,p_resource,p_data);	  
	    try{
	    	gl_context = p_context;	    	         	  
	    	gl_resource = p_resource;
	    	gl_data = p_data;
	    }catch(Exception p_e){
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
			TextView tv_title = (TextView)l_view.findViewById(R.id.tv_title);
			tv_title.setText(gl_data.get(p_position).get("title") + "");
			final TextView tv_content = (TextView)l_view.findViewById(R.id.tv_content);
			// A missing description shows as the text "null" because of the string concatenation.
			tv_content.setText(gl_data.get(p_position).get("description") + "");	
			final ImageView l_image = (ImageView)l_view.findViewById(R.id.iv_photo);
			Thread l_thread = new Thread(new Runnable() {

				public void run() {
					try {
						final Drawable l_drawable = RssReader.getImage(gl_data.get(p_position).get("enclosure") + "");
						((Activity) gl_context).runOnUiThread(new Runnable() {

							public void run() {
								// An empty enclosure string removes the image from the layout with
								// GONE, so the texts take its space.
								if (!gl_data.get(p_position).get("enclosure").equals("")) {
									l_image.setImageDrawable(l_drawable);
									l_image.setVisibility(View.VISIBLE);
								} else {
									l_image.setImageDrawable(null);
									l_image.setVisibility(View.GONE);
								}
							}
						});
						if (l_drawable != null) {
							l_drawable.setCallback(null);
						}
					} catch (Exception p_e) {
						LogHandler.log(p_e);
					}
				}
			});
			l_thread.start();
			
		}catch(Exception p_e){
			LogHandler.log(p_e);
			// Failures in inflation or binding are logged and yield a null row.
			l_view = null;
		}
		return l_view;
	}
}
