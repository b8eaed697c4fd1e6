/*
 * Loads the business RSS section, read by a reader held statically in MainActivity, into a list
 * whose first item is shown in a header. onCreateView shows a loading dialog that cannot be
 * cancelled, starts a thread running the reader's read(), and posts gl_runnable, which keeps
 * reposting itself at 100 ms intervals until that thread has ended. Then the runnable may warn
 * that the network is down, setData() fills the header and an RssAdapter, and the dialog closes.
 * onResume sets the gray title bar and a reload button that clears the business data and runs the
 * same cycle again. A row tap opens StoryActivity for the business section.
 */
package com.quasavik.app.Fragment;

import android.app.AlertDialog;
import android.content.Context;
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

public class FragmentBusiness extends Fragment {


    private List<HashMap<String,Object>> list = null;
    /**
     * Static and shared by all instances; reassigned to the new list on each onCreateView, and
     * given its adapter by setData().
     */
    public static ListView listView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater,container);
	}


    RssAdapter gl_adapter;

    TextView tv_top_title;
    ImageView iv_top_photo;

    ArrayList<HashMap<String, Object>> gl_myList;

    /**
     * Polled by gl_runnable through isAlive(); it is assigned and started before the runnable is
     * posted on both load paths.
     */
    Thread gl_thread;

    View header;

    Drawable l_save_drawable;
    String l_save_text;

    Loading customerDialog;

    /**
     * Created without a Looper when the class is initialized, so it runs on that thread's looper;
     * gl_runnable updates views, which needs that thread to be the main one.
     */
    private static Handler gl_handler = new Handler();

    ImageButton btn_reload;

    /**
     * True only between a reload tap and the end of gl_runnable, which blocks overlapping reloads;
     * the initial load leaves it false.
     */
    boolean isOpenDialog = false;

    private View initView(LayoutInflater inflater, ViewGroup container){
        View view;
        try {
            view = inflater.inflate(R.layout.fragment_topnews, container, false);
            listView = (ListView) view.findViewById(R.id.listView);

            LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            header = inflate.inflate(R.layout.list_item_top, null);
            // Added before any adapter is set in setData(), as older ListView versions demand; it
            // becomes list position 0.
            listView.addHeaderView(header);



            customerDialog = new Loading(getActivity());
            customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            customerDialog.show();  // 显示Diog

            customerDialog.setCanceledOnTouchOutside(false);
            // With both flags off, the dialog closes only through the dismiss() call in
            // gl_runnable.
            customerDialog.setCancelable(false);


            // The reader works on this thread so read() does not block the main thread; the list
            // is filled afterwards by gl_runnable on the main thread.
            gl_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.l_business_reader.read();
                    gl_thread.interrupt();
                }
            });
            gl_thread.start();

            // gl_runnable first runs 100 ms from now and repeats every 100 ms while the thread
            // lives, so results appear within about 100 ms of read() returning.
            gl_handler.postDelayed(gl_runnable, 100);

        }catch (Exception e) {
            LogHandler.log(e);
            // On failure a plain layout is inflated again, with no header view added.
            view = inflater.inflate(R.layout.fragment_topnews, container, false);
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            init();
            // Depends on init() having found btn_reload first; a null button makes setListener()
            // throw, and the error is logged.
            setListener();

        } catch(Exception e) {
            LogHandler.log(e);
        }
    }

    private void init() {
        try {
            RelativeLayout titlebar_relativelayout = (RelativeLayout) getView().findViewById(R.id.relativeLayout);
            titlebar_relativelayout.setBackgroundResource(R.drawable.mainbanner_bg_gray);

            ImageButton titlebar_menu = (ImageButton)getView().findViewById(R.id.btn_menu);
            ImageView iv = (ImageView) getView().findViewById(R.id.iv_title);
            iv.setImageResource(R.drawable.title_business);

            btn_reload = (ImageButton)getView().findViewById(R.id.btn_reload);

            titlebar_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.switchDrawer();
                }
            });

        } catch(Exception e) {
            LogHandler.log(e);
        }
    }

    private Runnable gl_runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The thread counts as finished once run() returns, normally or by an exception,
                // so the dialog closes either way.
                if(gl_thread.isAlive()) {
                    gl_handler.postDelayed(gl_runnable, 100);
                }
                else
                {
                    // MainActivity.gl_isOpen_Dialog is static and shared with the other fragments,
                    // which keeps a second no-network alert from opening over the first; pressing
                    // OK resets it.
                    if((MainActivity.isOnline() == false) && (MainActivity.gl_isOpen_Dialog == false)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setMessage(getResources().getString(R.string.no_network));
                        builder.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                MainActivity.gl_isOpen_Dialog = false;
                            }
                        });
                        builder.create().show();
                        MainActivity.gl_isOpen_Dialog = true;
                    }
                    // Called online or offline, so the list shows whatever the reader currently
                    // holds.
                    setData();
                    isOpenDialog = false;
                    // Closed last; errors inside setData() are caught there, so the dialog still
                    // closes and reload becomes available again.
                    customerDialog.dismiss();
                }
            } catch(Exception e) {
                LogHandler.log(e);
            }
        }
    };

    private void setData() {
        try
        {
            gl_myList = (ArrayList<HashMap<String, Object>>) MainActivity.l_business_reader.getItem();
            // When getItem() returns null, nothing on screen changes.
            if(gl_myList != null) {
                // Item 0 supplies the header; with no items, get(0) throws
                // IndexOutOfBoundsException, which the catch below logs.
                l_save_drawable = (Drawable) gl_myList.get(0).get("image");
                // A missing title becomes the text "null" through the "" concatenation rather than
                // an exception.
                l_save_text = "" + gl_myList.get(0).get("title");

                // With no image only the photo is skipped; a non-bitmap drawable throws
                // ClassCastException here, so the title is not set either.
                BitmapDrawable bd = (BitmapDrawable) l_save_drawable;
                if (bd != null) {
                    int height = bd.getBitmap().getHeight();
                    int width = bd.getBitmap().getWidth();

                    // Wider-than-tall bitmaps go to iv_top_photo, all others to iv_top_photo_2,
                    // and the other view is hidden: 800x600 takes the first, 600x600 and 600x800
                    // the second.
                    if (width > height) {
                        iv_top_photo = (ImageView) header.findViewById(R.id.iv_top_photo);
                        ImageView iv_top_photo_2 = (ImageView) header.findViewById(R.id.iv_top_photo_2);
                        iv_top_photo.setVisibility(View.VISIBLE);
                        iv_top_photo_2.setVisibility(View.GONE);
                    } else {
                        iv_top_photo = (ImageView) header.findViewById(R.id.iv_top_photo_2);
                        ImageView iv_top_photo_2 = (ImageView) header.findViewById(R.id.iv_top_photo);
                        iv_top_photo.setVisibility(View.VISIBLE);
                        iv_top_photo_2.setVisibility(View.GONE);
                    }

                    iv_top_photo.setImageDrawable(l_save_drawable);

                }
                tv_top_title = (TextView) header.findViewById(R.id.tv_top_title);
                tv_top_title.setText(l_save_text);

                // getItem() hands out a list of its own, so removing the header item leaves the
                // reader's items, and the story positions, as they are.
                gl_myList.remove(0);

                // Each load creates a fresh adapter using the list_item_normal_category row
                // layout.
                gl_adapter = new RssAdapter(getActivity(), R.layout.list_item_normal_category, gl_myList);
                listView.setAdapter(gl_adapter);


                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long id) {
                        // No story opens while offline, and nothing tells the user.
                        if (MainActivity.isOnline()) {
                            Intent l_intent = new Intent(getActivity(), StoryActivity.class);
                            // The section extra is MainActivity.business_story turned into a
                            // string.
                            l_intent.putExtra("section", "" + MainActivity.business_story);
                            // Rows after the header start at position 1 and follow the reader's
                            // order, so the row for item 5 of getItem()'s full list reports
                            // position 5, matching that item's index.
                            l_intent.putExtra("position", "" + position);
                            startActivity(l_intent);
                        }
                    }
                });
            }
        } catch(Exception e) {
            LogHandler.log(e);
        }
    }


    /**
     * Invoked from onResume after init(), so the reload button gets its listener again on each
     * resume.
     */
    public void setListener() {
        try
        {
            btn_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isOpenDialog == false)
                    {
                        isOpenDialog = true;

                        // The shared business data and the reader's data are both cleared, so
                        // read() starts from empty.
                        MainActivity.gl_business_news_data.clear();
                        MainActivity.l_business_reader.clearData();

                        // Replaces the field's dialog; the one the field holds when gl_runnable
                        // finishes is the one dismissed.
                        customerDialog = new Loading(getActivity());
                        customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        customerDialog.show();  // 显示Diog

                        customerDialog.setCanceledOnTouchOutside(false);
                        customerDialog.setCancelable(false);


                        gl_thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.l_business_reader.read();
                                gl_thread.interrupt();
                            }
                        });
                        gl_thread.start();

                        // On reload the first check comes after 1000 ms; gl_runnable then keeps
                        // checking every 100 ms.
                        gl_handler.postDelayed(gl_runnable, 1000);
                    }
                }
            });
        }
        catch (Exception e)
        {
            LogHandler.log(e);
        }
    }


}
