/*
 * Shows the photo section as a grid. The first item read goes into a header at the top, and the
 * remaining items go to the grid adapter. Loading works as in the other list fragments: a loading
 * dialog that cannot be cancelled, a background thread that runs
 * MainActivity.l_photo_reader.read(), and gl_runnable, which checks every 100 ms until the thread
 * ends and then calls setData. A reload tap clears the reader and MainActivity.gl_photo_data and
 * starts that cycle again. isOpenDialog ignores taps during a reload, and
 * MainActivity.gl_isOpen_Dialog allows only one no-network alert across screens.
 */
package com.quasavik.app.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import com.quasavik.app.Adapter.PhotoAdapter;
import com.quasavik.app.HeaderGridView;
import com.quasavik.app.Loading;
import com.quasavik.app.MainActivity;
import com.quasavik.app.R;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.StoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentPhoto extends Fragment {
    ImageButton iv_reload;
    ImageView iv_top_photo;
    TextView tv_top_title;
    private List<HashMap<String, Object>> list = null;
    PhotoAdapter gl_adapter;
    ArrayList<HashMap<String, Object>> gl_myList;
    ListView listView;
    /**
     * Static, so it holds the grid of the instance that created its view last.
     */
    public static HeaderGridView gridView;
    View header;
    /**
     * Image and title of the first item, copied before that item is removed from the list.
     */
    Drawable l_save_drawable;
    String l_save_text;
    Thread gl_thread;
    boolean isOpenDialog = false;
    /**
     * Static, so all instances post their poll runnable to this one handler.
     */
    private static Handler gl_handler = new Handler();
    Loading customerDialog;
    View main_view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView has its own catch block, so this path runs only when an exception escapes that
		// block. The failure is logged and the view is built a second time.
		try {
			return initView(inflater, container);
		} catch (Exception p_e) {
			customerDialog.dismiss();
			LogHandler.log(p_e);
			return initView(inflater, container);
		}
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {
		
		try{
			main_view = inflater.inflate(R.layout.fragment_photo, container, false);
			gridView = (HeaderGridView) main_view.findViewById(R.id.gridView);
			
			header = getActivity().getLayoutInflater().inflate(R.layout.list_item_top_photo, null);

			LayoutInflater header_inflater = (LayoutInflater)getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Reassigns header, so the header actually added to the grid is this second inflation.
			// It is also the view setData later fills.
			header = header_inflater.inflate(R.layout.list_item_top_photo, null);
			// The header is added once each time the view is created. The adapter is set later, in
			// setData, once data has arrived.
			gridView.addHeaderView(header);

			
	        // The dialog cannot be cancelled, so it closes only through setData, the poll
	        // runnable, or the catch blocks.
	        customerDialog = new Loading(getActivity());
	        customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        customerDialog.show();
	        customerDialog.setCanceledOnTouchOutside(false);
	        customerDialog.setCancelable(false);
	        gl_thread = new Thread(new Runnable(){
	        	@Override
	        	public void run() {
	        		MainActivity.l_photo_reader.read();
	        		gl_thread.interrupt();
                    }});
		    gl_thread.start();
		    gl_handler.postDelayed(gl_runnable,100);
		}catch (Exception p_e){
			customerDialog.dismiss();
			LogHandler.log(p_e);
		}
    	
        return main_view;
    }

    @Override
    public void onResume() {
    	try{
    		super.onResume();
            // init must run before setListener because it finds iv_reload. If init fails, the
            // listener call throws and the error is logged here.
            init();
            setListener();
    	}catch (Exception p_e){
    		LogHandler.log(p_e);
    	}
    }

    private void init(){
    	try{
            RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.relativeLayout);
            relativeLayout.setBackgroundResource(R.drawable.mainbanner_bg_cyan);
            ImageButton titlebar_menu = (ImageButton) getView().findViewById(R.id.btn_menu);
            ImageView title = (ImageView) getView().findViewById(R.id.iv_title);
            title.setImageResource(R.drawable.title_photo);
            iv_reload = (ImageButton) getView().findViewById(R.id.btn_reload);

            titlebar_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.switchDrawer();
                }
            });
		}catch (Exception p_e){
			LogHandler.log(p_e);
		}
    }
    /**
     * Splits the read items. Index 0 fills the header and is removed, and the rest feed the grid.
     * For example, 10 items give a header plus 9 grid cells. An empty list makes get(0) throw;
     * that is caught and logged, and the grid is left unchanged.
     */
    private void setData(){
    	try{
            gl_myList = (ArrayList) MainActivity.l_photo_reader.getItem();
            if (gl_myList != null) {
            	// The loading dialog closes as soon as any data exists, even before the header is
            	// filled.
            	customerDialog.dismiss();
            	l_save_drawable = (Drawable) gl_myList.get(0).get("image");
            	// Concatenating with "" turns a missing title into the text "null" rather than
            	// throwing.
            	l_save_text = gl_myList.get(0).get("title") + "";

                iv_top_photo = (ImageView) header.findViewById(R.id.iv_top_photo);
                iv_top_photo.setImageDrawable(l_save_drawable);
                tv_top_title = (TextView) header.findViewById(R.id.tv_top_title);
                tv_top_title.setText(l_save_text);

                gl_myList.remove(0);
                
                // The adapter receives the list after the header item is removed, so adapter index
                // 0 is the second item read.
                gl_adapter = new PhotoAdapter(getActivity(), R.layout.list_item_photo, gl_myList);
                gridView.setAdapter(gl_adapter);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                    	if(MainActivity.isOnline()){
                            Intent l_intent = new Intent(getActivity(), StoryActivity.class);
                            // Grid positions count the header as 0, and the rest of the header's
                            // row (position 1) can't be tapped, so the first picture is position
                            // 2 and sends "1", its index in the reader. The header sends "0".
                            if(position!=0){
                            	int newPosition;
                            	// For example, a tap at grid position 3 sends "2".
                            	newPosition = position - 1; 
                                l_intent.putExtra("section", ""+MainActivity.photo_story);
                                l_intent.putExtra("position", ""+newPosition);}
                            else{
                            	l_intent.putExtra("section", ""+MainActivity.photo_story);
                            	l_intent.putExtra("position", ""+position);
                            }
                            startActivity(l_intent);}
                    }
                });
            }
		}catch (Exception p_e){
			LogHandler.log(p_e);
		}
    }
    public void setListener(){
    	try{
            iv_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isOpenDialog == false){
                        isOpenDialog = true;
                        // Both stores are cleared before the read, so the reload starts from
                        // nothing.
                        MainActivity.gl_photo_data.clear();
                        MainActivity.l_photo_reader.clearData();

                        // The field is replaced, so the poll dismisses this new dialog.
                        customerDialog = new Loading(getActivity());
                        customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        customerDialog.show();
                        customerDialog.setCanceledOnTouchOutside(false);
                        customerDialog.setCancelable(false);
                        // The new thread is stored in gl_thread before the poll is posted, so
                        // gl_runnable watches this load.
                        gl_thread = new Thread(new Runnable(){
                        	@Override
                            public void run() {
                                MainActivity.l_photo_reader.read();
                                gl_thread.interrupt();
                        	}});

                        gl_thread.start();
                        gl_handler.postDelayed(gl_runnable,100);
                    }
                }
            });
		}catch (Exception p_e){
			LogHandler.log(p_e);
		}
    }
	/**
	 * Polls the read thread every 100 ms. Once it ends, the runnable warns if offline, shows the
	 * data, re-enables reload and closes the loading dialog.
	 */
	private Runnable gl_runnable = new Runnable() {
		public void run() {
			
			try{
				if(gl_thread.isAlive() ==  true)
					gl_handler.postDelayed(gl_runnable,100);
				else{
					if (MainActivity.isOnline() == false) {
						if (MainActivity.gl_isOpen_Dialog == false) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setCancelable(false);
							builder.setMessage(getResources().getString(R.string.no_network));
							builder.setNegativeButton(getResources().getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											MainActivity.gl_isOpen_Dialog = false;
											// The OK button also closes the loading dialog.
											customerDialog.dismiss();
										}
									});
							builder.create().show();
							MainActivity.gl_isOpen_Dialog = true;
							
							
						}
					}
					// Runs even when offline, so any items the reader still holds are shown.
					setData();
					isOpenDialog = false;
					customerDialog.dismiss();
				}
			}catch (Exception p_e){
				LogHandler.log(p_e);
			}
        }
    };
}
