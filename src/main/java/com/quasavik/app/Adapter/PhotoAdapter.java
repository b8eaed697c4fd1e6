/*
 * Lists photo entries, each row holding a title and one image from the entry's "enclosure" value.
 * getView inflates a new row, sets the title, and starts a worker thread that loads the image
 * through RssReader. The thread posts the result to the UI thread through the Activity context.
 * The row is returned immediately, and its picture appears when the post runs.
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

public class PhotoAdapter extends ArrayAdapter{
	Context gl_context; 
	int gl_resource;    
	ArrayList<HashMap<String, Object>> gl_data = new ArrayList<HashMap<String,Object>>();	

	public PhotoAdapter(Context p_context, int p_resource,ArrayList<HashMap<String, Object>> p_data)
	{
	    super(p_context,p_resource,p_data.toArray());	  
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
			
			final TextView l_textView = (TextView)l_view.findViewById(R.id.tv_title);
			l_textView.setText(gl_data.get(p_position).get("title") + "");

			final ImageView l_image = (ImageView) l_view.findViewById(R.id.iv_photo);

			
			Thread l_thread = new Thread(new Runnable() {
				
				public void run() {
					try{
						final Drawable l_drawable = RssReader.getImage( gl_data.get(p_position).get("enclosure")+"");

						((Activity)gl_context).runOnUiThread(new Runnable() {
							
							public void run() {
								// With an empty enclosure the image is cleared and made INVISIBLE,
								// so the row keeps the image's space rather than collapsing.
								if (!gl_data.get(p_position).get("enclosure").equals(""))
								{
									l_image.setImageDrawable(l_drawable);
									l_image.setVisibility(View.VISIBLE);
								}
								else{
									l_image.setImageDrawable(null);
									l_image.setVisibility(View.INVISIBLE);									
								}
							}
						});
						// Runs on the worker thread right after posting, not after the UI step has
						// finished.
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
			// Inflation or binding errors are logged and the method returns null.
			l_view = null;
		}
		return l_view;
	}
}
