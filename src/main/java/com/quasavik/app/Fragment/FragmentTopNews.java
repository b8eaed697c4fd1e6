/*
 * Shows the top news list in the same layout as the other categories, using the shared top news
 * reader. Creating the view shows a loading dialog that cannot be cancelled, starts a worker
 * thread that runs read(), and posts gl_runnable, which re-posts every 100 ms until that thread
 * has ended. setData then splits the reader's items, putting the first one into the header banner
 * and the rest into an RssAdapter whose rows open StoryActivity. onResume applies the gray banner
 * and wires the menu and reload buttons. A reload clears the shared data and repeats the cycle,
 * while isOpenDialog prevents overlapping reloads.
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
import android.util.Log;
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

public class FragmentTopNews extends Fragment  {

    /**
     * Static, so the view created last replaces it; setData fills whichever list it points to at
     * that time.
     */
    public static ListView listView;
    public static boolean NeedToReload = false;
    /**
     * One handler for all instances; gl_runnable uses it to re-check the worker thread.
     */
    private static Handler gl_handler = new Handler();

    //topnew news
    ArrayList<HashMap<String,Object>> gl_myList = new ArrayList<>();
    RssAdapter gl_adapter;
    TextView tv_top_title;
    ImageView iv_top_photo;
    /**
     * The first item's image and title, which go to the header banner.
     */
    Drawable l_save_drawable;
    String l_save_text ;
    View header;

    //category reload
    Loading customerDialog;
    /**
     * Set by a reload click and cleared when gl_runnable finishes, so repeated clicks during
     * loading are ignored.
     */
    boolean isOpenDialog=false;
    ImageButton btn_reload;
    /**
     * The thread whose isAlive() gl_runnable checks to decide whether loading is done.
     */
    Thread gl_thread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the sports screen, there is no retry: if inflating inside initView's catch also
        // fails, the exception propagates.
        return initView(inflater,container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container){
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_topnews, container, false);
            listView = (ListView) view.findViewById(R.id.listView);
            LayoutInflater inflaterTop = (LayoutInflater) getActivity().getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and attached as the list header before any adapter is set,
            // so the header occupies position 0.
            header = inflaterTop.inflate(R.layout.list_item_top, null);
            listView.addHeaderView(header);
            //init custom dialog
            customerDialog = new Loading(getActivity());
            customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog cannot be cancelled, so the user waits until gl_runnable dismisses it
            // after read() returns.
            customerDialog.show();
            customerDialog.setCanceledOnTouchOutside(false);
            customerDialog.setCancelable(false);
            //init thread read top news
            gl_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // read() blocks this worker thread; the thread ends when run returns, and that
                    // ends the polling.
                    MainActivity.l_topnew_reader.read();
                    gl_thread.interrupt();
                }
            });
            gl_thread.start();
            // First check after 100 ms.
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
            // Repeated on every resume, after the view exists. init must run before setListener so
            // that btn_reload is set.
            init();
            setListener();
        }catch (Exception e){
            LogHandler.log(e);
        }
    }
   
    /**
     * Applies the gray banner and the top news title image, and stores btn_reload.
     */
    public void init(){
        try{
            //config banner
            RelativeLayout rl = getView().findViewById(R.id.relativeLayout);
            rl.setBackgroundResource(R.drawable.mainbanner_bg_gray);
            ImageButton titlebar_menu = getView().findViewById(R.id.btn_menu);
            ImageView iv_title = getView().findViewById(R.id.iv_title);
            iv_title.setImageResource(R.drawable.title_topnew);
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
            // A null result leaves the screen unchanged. An empty list fails at get(0), and the
            // exception is logged.
            gl_myList = (ArrayList<HashMap<String,Object>>) MainActivity.l_topnew_reader.getItem();
            // getItem() is called a second time here only to log its value.
            Log.d("cd_error","MainActivity.l_topnew_reader.getItem() : "+MainActivity.l_topnew_reader.getItem());
            if (gl_myList!=null){
                //config banner top
                l_save_drawable = (Drawable) gl_myList.get(0).get("image");
                l_save_text = gl_myList.get(0).get("title")+"";
                // A missing image leaves bd null, so only the title is shown. A different drawable
                // type throws here, and the exception is caught below.
                BitmapDrawable bd = (BitmapDrawable) l_save_drawable;
                if (bd!=null) {
                    int height = bd.getBitmap().getHeight();
                    int width = bd.getBitmap().getWidth();
                    // A wider-than-tall bitmap goes to iv_top_photo; otherwise iv_top_photo_2 is
                    // used. For example, 800x600 uses the first view and 600x800 the second. The
                    // unused view is hidden.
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
                        // Opens a story only when online. Because the header counts as a row, the
                        // first list row passes position "1".
                        if (MainActivity.isOnline()){
                            Intent l_intent = new Intent(getActivity(),StoryActivity.class);
                            l_intent.putExtra("section",MainActivity.top_news_story+"");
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
     * If init has not set btn_reload, the failure is logged and reload stays unwired.
     */
    public void setListener(){
        try{
            btn_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isOpenDialog){
                        isOpenDialog = true;
                        // Clears both the shared top news data and the reader's state, so the
                        // following read() starts empty.
                        MainActivity.gl_top_new_data.clear();
                        MainActivity.l_topnew_reader.clearData();
                        customerDialog = new Loading(getActivity());
                        customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        customerDialog.show();
                        customerDialog.setCanceledOnTouchOutside(false);
                        customerDialog.setCancelable(false);
                        gl_thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.l_topnew_reader.read();
                                gl_thread.interrupt();
                            }
                        });
                        gl_thread.start();
                        // A reload waits 1000 ms before the first check, instead of 100 ms.
                        gl_handler.postDelayed(gl_runnable,1000);
                    }
                }
            });
        }catch (Exception e){
            LogHandler.log(e);
        }
    }


    /**
     * While the worker thread is alive, this re-posts itself after 100 ms. Once the thread has
     * ended, it may show a no-network alert, rebuilds the list, resets isOpenDialog and dismisses
     * the loading dialog.
     */
    private Runnable gl_runnable = new Runnable() {
        @Override
        public void run() {
            try{
                if (gl_thread.isAlive()){
                    gl_handler.postDelayed(gl_runnable,100);
                }else {
                    if (!MainActivity.isOnline()){
                        // The shared flag keeps more than one no-network alert from stacking;
                        // pressing OK clears it.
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
                    // Runs whether or not the device is online; if the reader returned null, the
                    // list keeps its previous contents.
                    setData();
                    isOpenDialog = false;
                    // Closing the dialog after setData keeps it visible until the list is ready.
                    customerDialog.dismiss();
                }

            }catch (Exception e){
                LogHandler.log(e);
            }
        }
    };


}
