/*
 * Shows the opinion list. Creating the view opens a loading dialog that cannot be cancelled,
 * starts a background thread that runs MainActivity.l_opinion_reader.read(), and posts
 * gl_runnable. While that thread is alive, gl_runnable checks it again every 100 ms. Once the
 * thread ends, it fills the ListView from the reader's items and closes the dialog. onResume wires
 * the title bar, and the reload button clears the reader and the shared data and then repeats the
 * same load-and-poll cycle. MainActivity.gl_isOpen_Dialog is shared with other fragments and keeps
 * a second no-network alert from opening while one is showing.
 */
package com.quasavik.app.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.quasavik.app.Adapter.OpinionAdapter;
import com.quasavik.app.Loading;
import com.quasavik.app.MainActivity;
import com.quasavik.app.R;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.StoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentOpinion extends Fragment {
	ImageButton btn_reload;

    private List<HashMap<String, Object>> list = null;
    OpinionAdapter gl_adapter;
    /**
     * Static, so it points at the ListView of whichever instance created its view last.
     */
    public static ListView listView;
    /**
     * Set by a reload tap and cleared when the poll finishes, so taps made during a load are
     * ignored. The first load started in initView does not set it.
     */
    boolean isOpenDialog = false;
    ArrayList<HashMap<String,Object>> gl_myList;
    /**
     * Static, so every instance posts its poll runnable to this one handler.
     */
    private static Handler gl_handler = new Handler();
    View header;
    /**
     * Read by gl_runnable on each tick. A reload assigns a new thread here, so the poll then
     * follows the new load.
     */
    Thread gl_thread;
    Loading customerDialog ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
    	View view;
    	try{
            view = inflater.inflate(R.layout.fragment_topnews, container, false);
            listView = (ListView) view.findViewById(R.id.listView);
            header = getActivity().getLayoutInflater().inflate(R.layout.list_item_top, null);
            // The dialog cannot be dismissed by the user, so only gl_runnable's dismiss() closes
            // it.
            customerDialog = new Loading(getActivity());
            customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customerDialog.show();
            customerDialog.setCanceledOnTouchOutside(false);
            customerDialog.setCancelable(false);
            // The network read runs off the main thread, so the UI stays responsive while the
            // loading dialog is up.
            gl_thread = new Thread(new Runnable(){
            	@Override
            	public void run() {
                    MainActivity.l_opinion_reader.read();
                    gl_thread.interrupt();
            	}});
            gl_thread.start();
            // The first check comes 100 ms after the thread starts and repeats until the thread is
            // no longer alive.
            gl_handler.postDelayed(gl_runnable,100);
		}catch (Exception p_e){
			LogHandler.log(p_e);
			// Any failure above is logged, and the layout is inflated again so the fragment still
			// returns a view.
			view = inflater.inflate(R.layout.fragment_topnews, container, false);
		}
    	
        return view;
    }

    @Override
    public void onResume() {
    	try{
    		super.onResume();
            // init must run first because it looks up btn_reload, which setListener needs. If init
            // fails, setListener's exception is caught and logged here.
            init();
            setListener();
    	}catch (Exception p_e){
    		LogHandler.log(p_e);
    	}
    }

    private void init(){
    	try{
            RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.relativeLayout);
            relativeLayout.setBackgroundResource(R.drawable.mainbanner_bg_gray);
            ImageButton titlebar_menu = (ImageButton) getView().findViewById(R.id.btn_menu);
            ImageView title = (ImageView) getView().findViewById(R.id.iv_title);
            title.setImageResource(R.drawable.title_opinion);
            btn_reload = (ImageButton) getView().findViewById(R.id.btn_reload);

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
     * Called only by gl_runnable after the read thread ends. If getItem returns null, the list is
     * left as it is; otherwise a new adapter replaces the old one.
     */
    private void setData(){
    	try{
            gl_myList = (ArrayList) MainActivity.l_opinion_reader.getItem();
            if (gl_myList != null) {
                gl_adapter = new OpinionAdapter(getActivity(), R.layout.list_item_opinion, gl_myList);
                listView.setAdapter(gl_adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                        // Taps are ignored while offline. StoryActivity receives the section and
                        // the tapped position as strings, for example position 3 is sent as "3".
                        if (MainActivity.isOnline()) {
                            Intent l_intent = new Intent(getActivity(), StoryActivity.class);
                            l_intent.putExtra("section", "" + MainActivity.opinion_story);
                            l_intent.putExtra("position", "" + position);
                            startActivity(l_intent);
                        }
                    }
                });
            }
		}catch (Exception p_e){
			LogHandler.log(p_e);
		}
    }
    public void setListener(){
    	try{
            btn_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOpenDialog == false) {
                        isOpenDialog = true;
                        // Both stores are emptied before the new read, so the list shows only
                        // freshly read items.
                        MainActivity.l_opinion_reader.clearData();
                        MainActivity.gl_opinion_data.clear();

                        // The new dialog replaces the field, so the poll dismisses this dialog
                        // rather than an earlier one.
                        customerDialog = new Loading(getActivity());
                        customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        customerDialog.show();
                        customerDialog.setCanceledOnTouchOutside(false);
                        customerDialog.setCancelable(false);

                        gl_thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.l_opinion_reader.read();
                                gl_thread.interrupt();
                            }
                        });

                        gl_thread.start();
                        gl_handler.postDelayed(gl_runnable, 100);
                    }
                }
            });
		}catch (Exception p_e){
			LogHandler.log(p_e);
		}
    }
    /**
     * Polls the read thread. While it is alive, the runnable reposts itself for 100 ms later; once
     * it ends, the runnable finishes the load on the main thread.
     */
    private Runnable gl_runnable = new Runnable() {
        public void run() {
        	
        	try{
            	if(gl_thread.isAlive())
            		gl_handler.postDelayed(gl_runnable,100);
            	else {
            		if (MainActivity.isOnline() == false) {
                    	// If another screen already set this shared flag, no second alert is
                    	// shown. Pressing OK clears the flag again.
                    	if (MainActivity.gl_isOpen_Dialog == false) {
                        	
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(false);
                            builder.setMessage(getResources().getString(R.string.no_network));
                            builder.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            	@Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    MainActivity.gl_isOpen_Dialog = false;
                                }
                            });
                            builder.create().show();
                            MainActivity.gl_isOpen_Dialog = true;
                        }
                    }
						// Runs even when offline, so whatever the reader holds after read() is
						// still shown.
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
