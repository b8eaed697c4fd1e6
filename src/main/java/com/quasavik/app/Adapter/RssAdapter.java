/*
 * Renders RSS items as rows with a title and an optional image from the item's "enclosure" value.
 * getView inflates a fresh row, sets the title, and starts a thread that downloads the image with
 * RssReader. The thread then posts a UI-thread step that either shows the image and enlarges the
 * title, or collapses the image and trims the title. The context must be an Activity for that
 * post.
 */
package com.quasavik.app.Adapter;

import android.app.Activity;
import android.content.Context;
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

public class RssAdapter extends ArrayAdapter {
	Context gl_context;
	int gl_resource;
	ArrayList<HashMap<String, Object>> gl_data = new ArrayList<HashMap<String, Object>>();

	public RssAdapter(Context p_context, int p_resource, ArrayList<HashMap<String, Object>> p_data) {
		super(p_context, p_resource, p_data.toArray());
		try {
			gl_context = p_context;
			gl_resource = p_resource;
			gl_data = p_data;

		} catch (Exception p_e) {
			LogHandler.log(p_e);
		}
	}

	@Override
	public View getView(final int p_position, View p_convertView, final ViewGroup parent) {
		View l_view = null;
		try {
			LayoutInflater l_inflater = (LayoutInflater) gl_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			l_view = l_inflater.inflate(gl_resource, null, false);
			final TextView l_textView = (TextView) l_view.findViewById(R.id.tv_title);
			l_textView.setText(gl_data.get(p_position).get("title") + "");
			
			final ImageView l_image = (ImageView) l_view.findViewById(R.id.iv_photo);

			
			Thread l_thread = new Thread(new Runnable() {
				
				public void run() {
					try{
						final Drawable l_drawable = RssReader.getImage(gl_data.get(p_position).get("enclosure")+"");
						((Activity)gl_context).runOnUiThread(new Runnable() {
							
							public void run() {
								try {
									// A missing enclosure makes equals throw. The empty catch
									// below swallows it, leaving the row as inflated.
									if (!gl_data.get(p_position).get("enclosure").equals(""))
									{
										l_image.setImageDrawable(l_drawable);
										l_image.setVisibility(View.VISIBLE);
										// With an image the title allows three lines at 36 raw
										// pixels; without one it allows two lines at the layout's
										// text size.
										l_textView.setMaxLines(3);
										l_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
									}
									else{
										l_image.setImageDrawable(null);
										l_image.setVisibility(View.GONE);			
										l_textView.setMaxLines(2);
									}									 
								} catch (Exception e) {
									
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
			// Errors while inflating or binding are logged and a null row is returned.
			l_view = null;
		}
		return l_view;
	}
}
