/*
 * Binds favorite entries, each a map with "title" and "enclosure" keys, to list rows that carry a
 * delete checkbox. Check states live in the static itemChecked array, which is created at
 * construction and written by each row's listener, so other code can read which positions were
 * ticked. Each getView inflates a new row and fills the title. A worker thread then fetches the
 * enclosure image through RssReader and posts the result to the UI thread, so the row is returned
 * before its picture appears. The context must be an Activity because results are posted with
 * runOnUiThread.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavik.app.R;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.RssReader.RssReader;

import java.util.ArrayList;
import java.util.HashMap;

public class DeleteFavoriteAdapter extends ArrayAdapter {
	Context gl_context;
	int gl_resource;
	ArrayList<HashMap<String, Object>> gl_data = new ArrayList<HashMap<String, Object>>();

	/**
	 * One flag per data position, all false at start. Because the array is static, building a new
	 * adapter replaces it for every reader.
	 */
	public static boolean[] itemChecked;

	public DeleteFavoriteAdapter(Context p_context, int p_resource, ArrayList<HashMap<String, Object>> p_data) {
		super(p_context, p_resource, p_data.toArray());
		try {
			gl_context = p_context;
			gl_resource = p_resource;
			gl_data = p_data;
			itemChecked = new boolean[p_data.size()];
			for (int i = 0; i < itemChecked.length; i++) {
				itemChecked[i] = false;
			}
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
			// Concatenating with "" turns a null title into the text "null" rather than throwing.
			l_textView.setText(gl_data.get(p_position).get("title") + "");

			final ImageView l_image = (ImageView) l_view.findViewById(R.id.iv_photo);
			final ImageView l_image2 = (ImageView) l_view.findViewById(R.id.iv_photo2);
			CheckBox cb_delete = (CheckBox) l_view.findViewById(R.id.cb_delete);
			// The tag carries the position into the listener, which uses it to index itemChecked.
			// The state is restored before the listener is attached, so this setChecked does not
			// write back.
			cb_delete.setTag(p_position);
			cb_delete.setChecked(itemChecked[p_position]);
			cb_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					itemChecked[(Integer) buttonView.getTag()] = isChecked;

				}
			});

			// The download runs off the UI thread. p_position and the final views are captured so
			// the later UI update targets this row.
			Thread l_thread = new Thread(new Runnable() {

				public void run() {
					try {
						final Drawable l_drawable = RssReader
								.getImage(gl_data.get(p_position).get("enclosure") + "");
						((Activity) gl_context).runOnUiThread(new Runnable() {
							public void run() {
								if (!gl_data.get(p_position).get("enclosure").equals("")) {
									BitmapDrawable bd = (BitmapDrawable) l_drawable;
									if (bd != null) {

										int originalHeight = bd.getBitmap().getHeight();
										int originalWidth = bd.getBitmap().getWidth();
										
										
										// Bitmaps wider than they are tall go to iv_photo, and all
										// others, squares included, go to iv_photo2. For example,
										// a 640x480 image uses iv_photo and a 480x480 one uses
										// iv_photo2. The cast above assumes getImage returns a
										// BitmapDrawable.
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
									// With an image the title gets three lines at 36 raw pixels;
									// without one it is limited to two lines.
									l_textView.setMaxLines(3);
									l_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36);
								} else {
									l_image.setImageDrawable(null);
									l_image.setVisibility(View.GONE);
									l_textView.setMaxLines(2);
								}
							}
						});
						// Clears the drawable's callback from the worker thread once the UI update
						// has been posted.
						if (l_drawable != null) {
							l_drawable.setCallback(null);
						}
					} catch (Exception p_e) {
						LogHandler.log(p_e);
					}
				}
			});
			l_thread.start();

		} catch (Exception p_e) {
			LogHandler.log(p_e);
			// Any failure while inflating or binding is logged, and the adapter returns null
			// instead of a row.
			l_view = null;
		}
		return l_view;
	}
}
