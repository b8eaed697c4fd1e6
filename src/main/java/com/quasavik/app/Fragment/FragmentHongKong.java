/*
 * Shows the Hong Kong news section as a list with a headline header, loading its data off the UI
 * thread. onCreateView inflates the layout, adds the header, shows a Loading dialog that cannot be
 * cancelled and starts a thread that calls MainActivity.l_hongkong_reader.read(). gl_runnable then
 * polls on gl_handler until that thread ends, after which setData builds the header from the first
 * item and an RssAdapter from the rest. onResume wires the title bar through init and then the
 * reload button through setListener, which restarts the same thread-then-poll path after clearing
 * the shared data.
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

public class FragmentHongKong extends Fragment {
    /**
     * Static, so it refers to whichever instance ran initView last; setData calls setAdapter on
     * it.
     */
    public static ListView listView;
    ImageView iv_top_photo;
    TextView tv_top_title;

    View header;
    /**
     * Static, so every instance posts to the same Handler; gl_runnable is the callback posted to
     * it.
     */
    private static Handler gl_handler = new Handler();
    /**
     * Runs the reader; gl_runnable reads isAlive() returning false as the signal that data is
     * ready. A new thread replaces it on each reload.
     */
    Thread gl_thread;
    RssAdapter gl_adapter;
    /**
     * setData replaces this with whatever the reader's getItem() returns.
     */
    ArrayList<HashMap<String, Object>> gl_myList = new ArrayList<HashMap<String, Object>>();
    Loading customerDialog;
    Drawable l_save_drawable;
    String l_save_text;
    ImageButton btn_reload;
    /**
     * True from a reload click until gl_runnable finishes, so a second click in that window does
     * nothing.
     */
    boolean isOpenDialog = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_topnews, container, false);
            listView = (ListView) view.findViewById(R.id.listView);
            LayoutInflater header_inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            header = header_inflater.inflate(R.layout.list_item_top, null);

            // The header is added before setData calls setAdapter, because Android versions before
            // 4.4 reject addHeaderView once an adapter is set.
            listView.addHeaderView(header);

            // The dialog stays up until gl_runnable dismisses it; neither back nor an outside
            // touch can close it.
            customerDialog = new Loading(getActivity());
            customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customerDialog.show();
            customerDialog.setCanceledOnTouchOutside(false);
            customerDialog.setCancelable(false);
            gl_thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    MainActivity.l_hongkong_reader.read();
                    gl_thread.interrupt();
                }
            });
            gl_thread.start();
            // First check after 100 ms; gl_runnable then reschedules itself every 100 ms while the
            // thread is alive.
            gl_handler.postDelayed(gl_runnable, 100);

        } catch (Exception e) {
            LogHandler.log(e);

            // Fallback after any failure above: a plain layout with no header, no loading dialog
            // and no reader thread.
            view = inflater.inflate(R.layout.fragment_topnews, container, false);
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // init must run first, since setListener uses the btn_reload that init looks up.
            init();
            setListener();


        } catch (Exception e) {
            LogHandler.log(e);
        }
    }

    private void init() {
        try {
            RelativeLayout banner = (RelativeLayout) getView().findViewById(R.id.relativeLayout);
            // A gray banner and the Hong Kong title image mark this section in the shared layout.
            banner.setBackgroundResource(R.drawable.mainbanner_bg_gray);
            ImageButton titlebar_menu = (ImageButton) getView().findViewById(R.id.btn_menu);
            ImageView iv_title = (ImageView) getView().findViewById(R.id.iv_title);
            iv_title.setImageResource(R.drawable.title_hongkong);
            btn_reload = (ImageButton) getView().findViewById(R.id.btn_reload);
            titlebar_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.switchDrawer();
                }
            });
        } catch (Exception e) {
            LogHandler.log(e);
        }
    }

    private void setData() {
        try {
            // Index 0 is treated as the headline. A null result skips everything below and leaves
            // the list view and header as they were.
            gl_myList = (ArrayList) MainActivity.l_hongkong_reader.getItem();
            if (gl_myList != null) {
                l_save_drawable = (Drawable) gl_myList.get(0).get("image");
                // Concatenating with "" turns a missing title into the text "null".
                l_save_text = gl_myList.get(0).get("title") + "";

                // A null image skips both photo views; the title below is still set.
                BitmapDrawable bd = (BitmapDrawable) l_save_drawable;
                if (bd != null) {
                    int height = bd.getBitmap().getHeight();
                    int width = bd.getBitmap().getWidth();
                    // Orientation picks the view: a 640x480 bitmap (wider) goes to iv_top_photo,
                    // while 480x640 or a square 500x500 goes to iv_top_photo_2, and the other view
                    // is hidden.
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


                // This removes the item from the copy getItem() handed out; the reader keeps the
                // headline item at 0.
                gl_myList.remove(0);
                // The adapter receives only the items after the headline.
                gl_adapter = new RssAdapter(getActivity(), R.layout.list_item_normal_category, gl_myList);
                listView.setAdapter(gl_adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Offline taps do nothing. The position counts the header row as 0, so the
                        // first adapter row is position 1, which matches that item's index before
                        // remove(0).
                        if (MainActivity.isOnline()) {
                            Intent l_intent = new Intent(getActivity(), StoryActivity.class);
                            l_intent.putExtra("section", MainActivity.hongkong_story + "");
                            l_intent.putExtra("position", position + "");
                            startActivity(l_intent);
                        }

                    }
                });

            }
        } catch (Exception e) {
            LogHandler.log(e);
        }
    }

    public void setListener() {
        try {
            btn_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both checks stop a reload from starting while one is running or while its
                    // dialog is showing.
                    if (isOpenDialog == false) {
                        if (!customerDialog.isShowing()) {
                            isOpenDialog = true;
                            // Clears both the activity's section data and the reader's buffer
                            // before reading again.
                            MainActivity.gl_hongkong_news_data.clear();
                            MainActivity.l_hongkong_reader.clearData();
                            customerDialog = new Loading(getActivity());
                            customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            customerDialog.show();
                            customerDialog.setCanceledOnTouchOutside(false);
                            customerDialog.setCancelable(false);
                            gl_thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    MainActivity.l_hongkong_reader.read();
                                    gl_thread.interrupt();
                                }
                            });
                            gl_thread.start();
                            // The first poll comes after 1000 ms here, not 100 ms; later polls are
                            // 100 ms apart.
                            gl_handler.postDelayed(gl_runnable, 1000);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogHandler.log(e);
        }
    }

    // Polls until the reader thread has finished, then fills the list.
    private Runnable gl_runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The runnable reposts itself rather than blocking on join, so the handler's
                // thread stays free while the reader works.
                if (gl_thread.isAlive()) {
                    gl_handler.postDelayed(gl_runnable, 100);
                } else {

                    // Across sections the offline alert is shown once:
                    // MainActivity.gl_isOpen_Dialog is set when it appears and cleared by its OK
                    // button.
                    if (!MainActivity.isOnline() && !MainActivity.gl_isOpen_Dialog) {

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
                        AlertDialog alert = builder.create();
                        alert.show();
                        MainActivity.gl_isOpen_Dialog = true;
                    }
                    // setData runs even when offline and shows whatever the reader returned.
                    setData();
                    // Clearing the flag lets the reload button start another read.
                    isOpenDialog = false;
                    customerDialog.dismiss();

                }
            } catch (Exception e) {
                LogHandler.log(e);
            }

        }
    };
}
