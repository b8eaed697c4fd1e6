/*
 * Feeds a navigation drawer from an array of drawable resource IDs, one row per entry. Row 0 shows
 * the main layout and hides the section layout. Every other row shows the section layout with the
 * image item_menu[position], so the entry at index 0 is never drawn. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.quasavik.app.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasavik.app.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
	private Bitmap icon;
	private ArrayList<String> items_title = null;
	private ArrayList<String> items_content = null;
	private ArrayList<Drawable> items_images;
	private LayoutInflater inflater = null;
	private int selectedPosition = -1;
	int[] item_menu;

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public MenuAdapter(Context context, int[] p_item_menu) {
		super();
		inflater = LayoutInflater.from(context);
		item_menu = p_item_menu;
	}

	public int getCount() {
		return item_menu.length;
	}

	public Object getItem(int position) {
		return item_menu.length;
		
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both visibilities are set on every call, so a recycled row that last showed position 0
	 * switches back correctly, and vice versa.
	 */
	public View getView(int position, View convert, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convert == null) {
			// The holder is created only with a freshly inflated view; recycled views give it back
			// through getTag.
			convert = inflater.inflate(R.layout.list_item_drawer, null);
			holder = new ViewHolder();
			holder.main_layout = (LinearLayout) convert.findViewById(R.id.main_layout);
			holder.section_layout = (LinearLayout) convert.findViewById(R.id.section_layout);
			holder.iv_main = (ImageView) convert.findViewById(R.id.iv_main);
			holder.iv_section = (ImageView) convert.findViewById(R.id.iv_section);
			convert.setTag(holder);
		} else {
			holder = (ViewHolder) convert.getTag();
		}
		if(position == 0){
			holder.main_layout.setVisibility(View.VISIBLE);
			holder.section_layout.setVisibility(View.GONE);
		}else{
			holder.main_layout.setVisibility(View.GONE);
			holder.section_layout.setVisibility(View.VISIBLE);
			holder.iv_section.setImageResource(item_menu[position]);
		}
		
		return convert;
	}

	class ViewHolder {
		LinearLayout main_layout;
		LinearLayout section_layout;
		ImageView iv_main;
		ImageView iv_section;
		
	}
}
