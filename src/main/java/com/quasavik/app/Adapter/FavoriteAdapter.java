/*
 * Binds favorite entries (maps with "title" and "enclosure") to list rows that hold a title and
 * one of two image slots. getView inflates a fresh row each time, sets the title, and starts a
 * thread that loads the enclosure image via RssReader. That thread posts to the UI thread, which
 * picks the slot by the bitmap's orientation and adjusts the title's line count and size. The row
 * is returned at once and filled in later. The context has to be an Activity for runOnUiThread.
 */
package com.quasavik.app.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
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

public class FavoriteAdapter extends ArrayAdapter{
	Context gl_context; 
	int gl_resource;  
	ArrayList<HashMap<String, Object>> gl_data = new ArrayList<HashMap<String,Object>>();	

	public FavoriteAdapter(Context p_context, int p_resource,ArrayList<HashMap<String, Object>> p_data)
	{
	    // ArrayAdapter gets a toArray() snapshot for counting, while rows read gl_data by
	    // position, so both must keep the same length.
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
			final ImageView l_image2 = (ImageView) l_view.findViewById(R.id.iv_photo2);
			
			Thread l_thread = new Thread(new Runnable() {
				
				public void run() {
					try{
						final Drawable l_drawable = RssReader.getImage(gl_data.get(p_position).get("enclosure")+"");
						((Activity)gl_context).runOnUiThread(new Runnable() {
							public void run() {
								// An empty enclosure string hides iv_photo and keeps the title to
								// two lines; iv_photo2 is left as inflated.
								if (!gl_data.get(p_position).get("enclosure").equals("")){
									BitmapDrawable bd = (BitmapDrawable) l_drawable;
									if (bd != null) {

										int originalHeight = bd.getBitmap().getHeight();
										int originalWidth = bd.getBitmap().getWidth();
										
										
										// Landscape bitmaps go to iv_photo, and portrait and
										// square ones to iv_photo2. For example, 800x600 shows in
										// iv_photo and 600x800 in iv_photo2.
										if(originalWidth > originalHeight){
											l_image.setVisibility(View.VISIBLE);
											l_image2.setVisibility(View.GONE);
											l_image.setImageDrawable(l_drawable);
										}else{
											l_image2.setVisibility(View.VISIBLE);
											l_image.setVisibility(View.GONE);
											l_image2.setImageDrawable(l_drawable);
										}
									}
									l_textView.setMaxLines(3);
									l_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
								}
								else{
									l_image.setImageDrawable(null);
									l_image.setVisibility(View.GONE);			
									l_textView.setMaxLines(2);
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
			// On any exception during inflation or binding the method logs it and returns null
			// instead of a view.
			l_view = null;
		}
		return l_view;
	}
}
