package com.quasavik.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView whose header views each fill a whole row above the items and scroll with them. A
 * header takes the first position of its row; the rest of the row holds empty cells that can't be
 * tapped, so with two columns and one header the first item is position 2.
 */
public class HeaderGridView extends GridView
{
	private ArrayList<HeaderLayout> gl_headers = new ArrayList<HeaderLayout>();
	// Set from the constructor of GridView, so it has no initial value of its own here.
	private int gl_columns;

	public HeaderGridView(Context p_context, AttributeSet p_attrs)
	{
		super(p_context, p_attrs);
	}

	@Override
	public void setNumColumns(int p_columns)
	{
		super.setNumColumns(p_columns);
		// headerCells, isEnabled and getView multiply and divide by this, so the grid needs a
		// fixed, positive column count.
		gl_columns = p_columns;
	}

	// call before setAdapter
	public void addHeaderView(View p_view)
	{
		gl_headers.add(new HeaderLayout(p_view));
	}

	@Override
	public void setAdapter(ListAdapter p_adapter)
	{
		// The caller's adapter is wrapped, so every position this grid reports counts the header
		// cells first.
		super.setAdapter(p_adapter == null ? null : new HeaderAdapter(p_adapter));
	}

	/**
	 * Holds a header at the grid's whole width, and the empty cells beside it at its height.
	 */
	private class HeaderLayout extends FrameLayout
	{
		ArrayList<View> gl_cells = new ArrayList<View>();

		HeaderLayout(View p_header)
		{
			super(p_header.getContext());
			addView(p_header);
		}

		View getCell(int p_index)
		{
			// Cells are made only when first asked for, then kept, so the same blank view always
			// stands at the same position.
			while(gl_cells.size() <= p_index)
			{
				View l_cell = new View(getContext())
				{
					@Override
					protected void onMeasure(int p_widthSpec, int p_heightSpec)
					{
						// Takes the column width it is offered and the header's height, so the
						// blank cells are exactly as tall as the header row.
						setMeasuredDimension(MeasureSpec.getSize(p_widthSpec), HeaderLayout.this.getMeasuredHeight());
					}
				};
				// INVISIBLE rather than GONE, so the cell still takes up its place in the row.
				l_cell.setVisibility(View.INVISIBLE);
				gl_cells.add(l_cell);
			}
			return gl_cells.get(p_index);
		}

		@Override
		protected void onMeasure(int p_widthSpec, int p_heightSpec)
		{
			// The grid's inner width, ignoring the column width offered. For example, a 720 wide
			// grid with 16 padding on each side measures the header at exactly 688.
			int l_width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(l_width, MeasureSpec.EXACTLY), p_heightSpec);
			// the cells of this row are measured after it, and take its new height
			for(View l_cell : gl_cells)
				l_cell.forceLayout();
		}
	}

	/**
	 * Puts the header rows before the items of the caller's adapter.
	 */
	private class HeaderAdapter extends BaseAdapter
	{
		ListAdapter gl_adapter;

		HeaderAdapter(ListAdapter p_adapter)
		{
			gl_adapter = p_adapter;
		}

		int headerCells()
		{
			// For example, one header with two columns gives 2 positions before the caller's first
			// item.
			return gl_headers.size() * gl_columns;
		}

		@Override
		public int getCount()
		{
			return headerCells() + gl_adapter.getCount();
		}

		@Override
		public Object getItem(int p_position)
		{
			return p_position < headerCells() ? null : gl_adapter.getItem(p_position - headerCells());
		}

		@Override
		public long getItemId(int p_position)
		{
			return p_position < headerCells() ? -1 : gl_adapter.getItemId(p_position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// False because the blank cells are disabled, which makes the AdapterView ask
			// isEnabled for each position.
			return false;
		}

		@Override
		public boolean isEnabled(int p_position)
		{
			if(p_position < headerCells())
				return p_position % gl_columns == 0;
			return gl_adapter.isEnabled(p_position - headerCells());
		}

		// the header cells are never handed to the caller's adapter as views to reuse
		@Override
		public int getItemViewType(int p_position)
		{
			return p_position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : gl_adapter.getItemViewType(p_position - headerCells());
		}

		@Override
		public View getView(int p_position, View p_convertView, ViewGroup p_parent)
		{
			if(p_position >= headerCells())
				return gl_adapter.getView(p_position - headerCells(), p_convertView, p_parent);
			// For example, with two columns, position 3 is header 1, column 1, its first blank
			// cell.
			HeaderLayout l_header = gl_headers.get(p_position / gl_columns);
			int l_column = p_position % gl_columns;
			return l_column == 0 ? l_header : l_header.getCell(l_column - 1);
		}
	}
}
