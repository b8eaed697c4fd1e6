/*
 * Shows the sports news list. When the view is created, a loading dialog that cannot be cancelled
 * is shown, a background thread runs the shared sports reader's read(), and gl_runnable polls that
 * thread every 100 ms on gl_handler. When the thread has ended, setData puts the first item into
 * the header banner and the remaining items into an RssAdapter. onResume styles the title bar and
 * wires the menu and reload buttons. Reload clears the shared sports data and repeats the same
 * thread-and-poll cycle, with isOpenDialog blocking overlapping reloads.
 */
package com.quasavik.app.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import com.quasavik.app.Adapter.RssAdapter;
import com.quasavik.app.Loading;
import com.quasavik.app.MainActivity;
import com.quasavik.app.R;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.StoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentSports extends Fragment{
    /**
     * Static, so each newly created view replaces it; setData always fills the most recently
     * created list.
     */
    public static ListView listView;
    /**
     * Shared by all instances; gl_runnable re-posts itself here to poll the loading thread.
     */
    private static Handler gl_handler = new Handler();

    //sport news
    private List<HashMap<String,Object>> list = null;
    /**
     * Items from the reader after the first one is removed; this is what gl_adapter displays.
     */
    ArrayList<HashMap<String,Object>> gl_myList;
    RssAdapter gl_adapter;
    TextView tv_top_title;
    ImageView iv_top_photo;
    /**
     * Image and title of the first item, shown in the header banner rather than in the list.
     */
    Drawable l_save_drawable;
    String l_save_text ;
    View header;

    //category reload
    Loading customerDialog;
    /**
     * True from a reload click until gl_runnable finishes, so a second click cannot start another
     * reader thread while one is running.
     */
    boolean isOpenDialog=false;
    ImageButton btn_reload;
    /**
     * The current loading thread; gl_runnable decides whether to keep polling from isAlive().
     */
    Thread gl_thread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If initView itself throws, for example from the inflate in its own catch block, the
        // error is logged and creation is tried one more time.
        View view = null;
        try{
            view = initView(inflater,container);
        }catch (Exception e){
            LogHandler.log(e);
            view = initView(inflater,container);
        }
        return view;
    }

    private View initView(LayoutInflater inflater, ViewGroup container){
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_topnews, container, false);
            listView = (ListView) view.findViewById(R.id.listView);
            LayoutInflater inflaterTop = (LayoutInflater) getActivity().getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE);
            // The header has no parent and is added before setData sets any adapter, so it stays
            // at list position 0.
            header = inflaterTop.inflate(R.layout.list_item_top, null);
            listView.addHeaderView(header);

            //init custom dialog
            customerDialog = new Loading(getActivity());
            customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is shown before the thread starts and cannot be dismissed by the user;
            // only gl_runnable closes it once loading has finished.
            customerDialog.show();
            customerDialog.setCanceledOnTouchOutside(false);
            customerDialog.setCancelable(false);

            //init thread read sports news
            gl_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // read() blocks this worker thread. When run returns, the thread dies, and
                    // that is what gl_runnable's isAlive check waits for.
                    MainActivity.l_sports_reader.read();
                    gl_thread.interrupt();
                }
            });
            gl_thread.start();
            // First check after 100 ms; gl_runnable keeps re-posting until the thread has ended.
            gl_handler.postDelayed(gl_runnable,100);

        }catch (Exception e){
            LogHandler.log(e);
            view = inflater.inflate(R.layout.fragment_topnews, container, false);
        }
        return view;
    }

    @Override
    public void onResume() {
        try{
            super.onResume();
            // Runs on every resume, because getView() is only available after onCreateView.
            // setListener depends on init having looked up btn_reload.
            init();
            setListener();
        }catch (Exception e){
            LogHandler.log(e);
        }
    }

    /**
     * Applies the green banner and the sports title image, and keeps btn_reload for setListener.
     */
    private void init(){
        try{
            //config banner
            RelativeLayout rl = getView().findViewById(R.id.relativeLayout);
            rl.setBackgroundResource(R.drawable.mainbanner_bg_green);
            ImageButton titlebar_menu = getView().findViewById(R.id.btn_menu);
            ImageView iv_title = getView().findViewById(R.id.iv_title);
            iv_title.setImageResource(R.drawable.title_sport);
            btn_reload = getView().findViewById(R.id.btn_reload);
            titlebar_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.switchDrawer();
                }
            });

        }catch (Exception e){
            LogHandler.log(e);
        }
    }

    private void setData(){
        try{
            // A null result skips all updates. An empty list throws at get(0), and that exception
            // is caught and logged.
            gl_myList = (ArrayList<HashMap<String,Object>>) MainActivity.l_sports_reader.getItem();
            if (gl_myList!=null){
                //config banner top
                l_save_drawable = (Drawable) gl_myList.get(0).get("image");
                l_save_text = gl_myList.get(0).get("title")+"";
                // If no image was stored, bd is null and only the title is set. A drawable that is
                // not a BitmapDrawable throws here and ends setData.
                BitmapDrawable bd = (BitmapDrawable) l_save_drawable;
                if (bd!=null) {
                    int height = bd.getBitmap().getHeight();
                    int width = bd.getBitmap().getWidth();
                    // A landscape image uses iv_top_photo; a portrait or square image uses
                    // iv_top_photo_2. For example, 640x480 shows the first view and 480x480 shows
                    // the second. The field ends up pointing at whichever view is visible.
                    if (width>height){
                        iv_top_photo = header.findViewById(R.id.iv_top_photo);
                        ImageView iv_top_photo_2 = header.findViewById(R.id.iv_top_photo_2);
                        iv_top_photo.setVisibility(View.VISIBLE);
                        iv_top_photo_2.setVisibility(View.GONE);
                    }else {
                        iv_top_photo = header.findViewById(R.id.iv_top_photo_2);
                        ImageView iv_top_photo_2 = header.findViewById(R.id.iv_top_photo);
                        iv_top_photo.setVisibility(View.VISIBLE);
                        iv_top_photo_2.setVisibility(View.GONE);
                    }
                    iv_top_photo.setImageDrawable(l_save_drawable);

                }
                //set banner title
                tv_top_title = header.findViewById(R.id.tv_top_title);
                tv_top_title.setText(l_save_text);
                //set ListView
                gl_myList.remove(0);
                gl_adapter = new RssAdapter(getActivity(),R.layout.list_item_normal_category,gl_myList);
                listView.setAdapter(gl_adapter);
                //on item click listview
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Nothing happens when offline. The position includes the header row, so
                        // tapping the first list row sends "1" and tapping the banner sends "0".
                        if (MainActivity.isOnline()){
                            Intent l_intent = new Intent(getActivity(),StoryActivity.class);
                            l_intent.putExtra("section",MainActivity.sports_story+"");
                            l_intent.putExtra("position",position+"");
                            startActivity(l_intent);
                        }
                    }
                });
            }
        }catch (Exception e){
            LogHandler.log(e);
        }

    }

    /**
     * Must run after init. If btn_reload is still null, the exception is caught and logged, and no
     * reload listener is set.
     */
    public void setListener(){
        try{
            btn_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isOpenDialog){
                        isOpenDialog = true;
                        // Empties both the stored sports data and the reader's data before
                        // re-reading, so read() starts from nothing.
                        MainActivity.gl_sport_news_data.clear();
                        MainActivity.l_sports_reader.clearData();
                        customerDialog = new Loading(getActivity());
                        customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        customerDialog.show();
                        customerDialog.setCanceledOnTouchOutside(false);
                        customerDialog.setCancelable(false);
                        gl_thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.l_sports_reader.read();
                                gl_thread.interrupt();
                            }
                        });
                        gl_thread.start();
                        // On reload the first check comes after 1000 ms, compared with 100 ms at
                        // creation.
                        gl_handler.postDelayed(gl_runnable,1000);
                    }
                }
            });
        }catch (Exception e){
            LogHandler.log(e);
        }
    }

    /**
     * Polls every 100 ms while the reader thread is alive. After it ends, this warns once if
     * offline, fills the list, clears the reload guard and closes the loading dialog.
     */
    private Runnable gl_runnable = new Runnable() {
        @Override
        public void run() {
            try{
                if (gl_thread.isAlive()){
                    gl_handler.postDelayed(gl_runnable,100);
                }else {

                    if (!MainActivity.isOnline()){
                        // MainActivity.gl_isOpen_Dialog is shared across screens, so only one
                        // no-network alert is shown at a time; the OK button resets it.
                        if (!MainActivity.gl_isOpen_Dialog){
                            //show dialog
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
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            MainActivity.gl_isOpen_Dialog = true;
                        }
                    }
                    // Runs even when offline, so whatever data the reader holds is still shown.
                    // With no items, the previous list is left as it was.
                    setData();
                    isOpenDialog = false;
                    // Dismissed last, so the dialog covers the screen until the list has been
                    // rebuilt.
                    customerDialog.dismiss();
                }
            }catch (Exception e){
                LogHandler.log(e);
            }
        }
    };

}
