/*
 * Shows the saved favourites in a list and lets the user tick several rows to delete or to share.
 * Loading runs off the main thread: RssReader.readFavorites runs on gl_thread, while gl_runnable
 * checks every 100 ms on the main thread until that thread ends, then calls setData and closes the
 * modal Loading dialog. The delete and share controls swap in a DeleteFavoriteAdapter with
 * checkboxes and record the choice in l_now_mode. The done icon then reads
 * DeleteFavoriteAdapter.itemChecked, acts on the chosen rows and returns to the normal list. Most
 * state is static, so other classes can reach it and it outlives a single fragment instance.
 */
package com.quasavik.app.Fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavik.app.Adapter.DeleteFavoriteAdapter;
import com.quasavik.app.Adapter.FavoriteAdapter;
import com.quasavik.app.FavoritesActivity;
import com.quasavik.app.Loading;
import com.quasavik.app.MainActivity;
import com.quasavik.app.R;
import com.quasavik.app.RssReader.FavoritesHandler;
import com.quasavik.app.RssReader.LogHandler;
import com.quasavik.app.RssReader.RssReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentFavorites extends Fragment {
    /**
     * Row indices the user ticked, filled from DeleteFavoriteAdapter.itemChecked when done is
     * tapped and cleared before each new selection and after each use.
     */
    public static ArrayList<Integer> gl_choose_favorites = new ArrayList<Integer>();
    public static ListView listView;
    /**
     * Row maps from the reader; the done handler reads their xml, title and link keys by the
     * indices in gl_choose_favorites, so its order must match the list on screen.
     */
    public static List<Map<String,Object>> gl_favorites_data = new ArrayList<Map<String,Object>>();
    /**
     * Static reader built when the class loads; initView and the delete path replace it with a new
     * one built from the favourites at MainActivity.l_path.
     */
    public static RssReader l_reader = new RssReader(FavoritesHandler.getFavorites(MainActivity.l_path));
    /**
     * List that backs both adapters; setData assigns it from the same getItem call as
     * gl_favorites_data, so checkbox positions line up with the map lookups.
     */
    ArrayList<HashMap<String, Object>> gl_myList;
    /**
     * Current list mode, one of the three constants below: 0 is the normal clickable list, 1
     * selects rows to delete, 2 selects rows to share.
     */
    static public int l_now_mode = 0;
    static public int l_mode_notuse = 0;
    static public int l_mode_delete = 1;
    static public int l_mode_share = 2;
    /**
     * Checked in onResume: when true the list is rebuilt from the reader once and the flag reset;
     * it is public and static, so code outside this class can set it.
     */
    static public boolean l_NeedReload = false;
    /**
     * Modal dialog shown while a background read runs; gl_runnable dismisses whichever instance
     * this field holds when the read thread ends.
     */
    Loading customerDialog;
    /**
     * Header controls found in init and held statically; each mode switch toggles them together,
     * hiding delete and both share controls while the done icon shows, and the reverse on return.
     */
    public static ImageView iv_detele,btn_share;
    public static TextView btn_share_click;
    public static ImageView iv_done;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater,container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container){
        View view;
        try {
            view = inflater.inflate(R.layout.fragment_favorites, container, false);
            // The dialog cannot be cancelled by back or by an outside touch, so it stays up until
            // gl_runnable sees the read thread finish.
            customerDialog=new Loading(getActivity());
            customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customerDialog.show();
            customerDialog.setCanceledOnTouchOutside(false);
            customerDialog.setCancelable(false);

            // A new reader is built on each view creation so favourites saved since the class
            // loaded are picked up.
            l_reader = new RssReader(FavoritesHandler.getFavorites(MainActivity.l_path));

            // gl_thread is kept in a field so gl_runnable can test isAlive on it from the main
            // thread.
            gl_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    l_reader.readFavorites();
                    gl_thread.interrupt();
                }
            });
            gl_thread.start();

            // The first check runs after 100 ms; gl_runnable reposts itself until the thread ends.
            gl_handler.postDelayed(gl_runnable, 100);

            if (view != null) {
                listView = (ListView) view.findViewById(R.id.listView);
            }

            // setData runs now with whatever getItem returns at this moment; the polling runnable
            // calls it again once the read completes, replacing the adapter.
            setData();
        }catch (Exception e){
            LogHandler.log(e);
            // On failure the layout is inflated again so the fragment still returns a view, though
            // without the list wiring.
            view = inflater.inflate(R.layout.fragment_favorites, container, false);
        }

        return view;
    }


    @Override
    public void onResume() {
        try {
            super.onResume();
            // init must run before setListener, because setListener attaches handlers to the
            // static controls that init looks up from the current view.
            init();

            // A pending reload request rebuilds the list once and is then cleared.
            if (l_NeedReload == true) {
                setData();
                l_NeedReload = false;
            }


            setListener();
        }catch (Exception e){
            LogHandler.log(e);
        }
    }

    private void init() {
        try {
        // The root view takes focus so its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The delete and share controls set save_ac to 3, so back while selecting rows
                // leaves selection mode: data is cleared, the mode reset, setData rebuilds the
                // normal list and the header icons are restored.
                if (keyCode == KeyEvent.KEYCODE_BACK && MainActivity.save_ac == 3) {
                    gl_favorites_data.clear();
                    l_now_mode = l_mode_notuse;

                    setData();
                    iv_detele.setVisibility(View.VISIBLE);
                    btn_share_click.setVisibility(View.VISIBLE);
                    btn_share.setVisibility(View.VISIBLE);
                    iv_done.setVisibility(View.INVISIBLE);
                }
                // Returning false leaves the event unconsumed, so the back key is still handled
                // normally after the list is reset.
                return false;
            }
        });

        ImageButton btn_back = (ImageButton) getView().findViewById(R.id.btn_back);
        btn_share = (ImageView)getView().findViewById(R.id.btn_share);
        iv_detele = (ImageView) getView().findViewById(R.id.iv_detele);
        iv_done = (ImageView) getView().findViewById(R.id.iv_done);
        btn_share_click = (TextView) getView().findViewById(R.id.btn_share_click);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.switchDrawer();
            }
        });
        }catch (Exception e){
            LogHandler.log(e);
        }
    }

    /**
     * Rebuilds the list from the reader's current items: in delete or share mode the adapter is
     * removed, otherwise a FavoriteAdapter is set over gl_myList, or none if the reader gave null.
     * Exceptions are logged and the method returns.
     */
    private void setData() {
        try{
            gl_favorites_data = l_reader.getItem();
            gl_myList = (ArrayList) l_reader.getItem();

            if (l_now_mode == l_mode_delete || l_now_mode == l_mode_share) {
                listView.setAdapter(null);
            }
            else {
                if(gl_myList != null) {
                    FavoriteAdapter gl_adapter = new FavoriteAdapter(getActivity(),
                            R.layout.list_item_favorites,
                            gl_myList);
                    listView.setAdapter(gl_adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Row taps open FavoritesActivity; the position goes as a string, so
                            // the third row sends "2", with MainActivity.favorites_story as the
                            // section.
                            Intent l_intent = new Intent(getActivity(), FavoritesActivity.class);
                            l_intent.putExtra("section", MainActivity.favorites_story);
                            l_intent.putExtra("position", position + "");
                            startActivity(l_intent);
                        }
                    });
                }else{
                    listView.setAdapter(null);
                }
            }
        }catch (Exception e){
            LogHandler.log(e);
        }
    }

    /**
     * Static Handler on which gl_runnable is posted again and again while a read is running.
     */
    private static Handler gl_handler = new Handler();
    Thread gl_thread;
    // Polls until the reader thread has finished, then refreshes the list and closes the loading dialog.
    private Runnable gl_runnable = new Runnable(){
        public void run() {
            try {
                // For example, a read lasting 350 ms is seen alive at about 100, 200 and 300 ms
                // and finished at 400 ms, when the list is rebuilt.
                if (gl_thread.isAlive()) {
                    gl_handler.postDelayed(gl_runnable, 100);
                } else {
                    setData();
                    customerDialog.dismiss();
                }
            }catch (Exception e){
                LogHandler.log(e);
            }
        }
    };

    /**
     * Wires the three header controls. Delete and share both switch to a checkbox list over
     * gl_myList; done then acts according to l_now_mode.
     */
    public void setListener(){
        try {
            iv_detele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting save_ac to 3 arms the back-key handler in init, so back leaves
                    // selection mode.
                    MainActivity.save_ac = 3;
                    gl_choose_favorites.clear();

                    // With no loaded data nothing happens and the mode stays unchanged.
                    if (gl_myList != null) {
                        DeleteFavoriteAdapter deleteAdapter = new DeleteFavoriteAdapter(
                                getActivity(),
                                R.layout.list_item_favorites_checkbox,
                                gl_myList);

                        // l_mode_delete tells the done handler to delete the ticked rows rather
                        // than share them.
                        l_now_mode = l_mode_delete;
                        iv_detele.setVisibility(View.INVISIBLE);
                        btn_share_click.setVisibility(View.INVISIBLE);
                        btn_share.setVisibility(View.INVISIBLE);
                        iv_done.setVisibility(View.VISIBLE);

                        listView.setAdapter(deleteAdapter);
                    }
                }
            });

            iv_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l_now_mode == l_mode_delete) {
                        // Ticked indices are collected in ascending order; for example,
                        // itemChecked {false, true, true} gives [1, 2].
                        for (int i = 0; i < DeleteFavoriteAdapter.itemChecked.length; i++)
                            if (DeleteFavoriteAdapter.itemChecked[i] == true) {
                                gl_choose_favorites.add(i);
                            }

                        if (gl_choose_favorites.size() != 0) {
                            for (int i = 0; i < gl_choose_favorites.size(); i++) {
                                // Each chosen row's xml value, turned into a string, names the
                                // favourite that FavoritesHandler.deleteFavorites removes under
                                // MainActivity.l_path.
                                FavoritesHandler.deleteFavorites(
                                        MainActivity.l_path,
                                        gl_favorites_data.get(gl_choose_favorites.get(i)).get("xml") + "");
                            }

                            gl_choose_favorites.clear();

                            customerDialog = new Loading(getActivity());
                            customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            customerDialog.show();
                            customerDialog.setCanceledOnTouchOutside(false);
                            customerDialog.setCancelable(false);

                            // A new reader is built after deleting so the list is read back from
                            // the updated favourites, then the same thread-and-poll sequence as
                            // initView redraws it.
                            l_reader = new RssReader(FavoritesHandler.getFavorites(MainActivity.l_path));

                            gl_thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    l_reader.readFavorites();
                                    gl_thread.interrupt();
                                }
                            });
                            gl_thread.start();

                            gl_handler.postDelayed(gl_runnable, 100);

                            gl_favorites_data.clear();
                            gl_favorites_data = l_reader.getItem();

                            l_now_mode = l_mode_notuse;
                            iv_detele.setVisibility(View.VISIBLE);
                            btn_share_click.setVisibility(View.VISIBLE);
                            btn_share.setVisibility(View.VISIBLE);
                            iv_done.setVisibility(View.INVISIBLE);
                        } else {
                            // With nothing ticked, delete mode is left and the normal list
                            // rebuilt.
                            gl_favorites_data.clear();
                            l_now_mode = l_mode_notuse;
                            iv_detele.setVisibility(View.VISIBLE);
                            btn_share_click.setVisibility(View.VISIBLE);
                            btn_share.setVisibility(View.VISIBLE);
                            iv_done.setVisibility(View.INVISIBLE);

                            setData();
                        }
                    }
                    else{
                        // In share mode the same ticked indices are gathered.
                        for (int i = 0; i < DeleteFavoriteAdapter.itemChecked.length; i++)
                            if (DeleteFavoriteAdapter.itemChecked[i] == true) {
                                gl_choose_favorites.add(i);
                            }

                        // Three strings are built: text pairs each title with its link, while
                        // title and content list them apart. Items are joined by newlines with
                        // none after the last; for example, two picks give "T1 - L1\nT2 - L2",
                        // "T1\nT2" and "L1\nL2".
                        String l_share_text = "";
                        String l_share_title = "";
                        String l_share_content = "";

                        for (int i = 0; i < gl_choose_favorites.size(); i++) {
                            if (i != gl_choose_favorites.size() -1) {
                                l_share_text = l_share_text +
                                        gl_favorites_data.get(gl_choose_favorites.get(i)).get("title") + " - " +
                                        gl_favorites_data.get(gl_choose_favorites.get(i)).get("link") + "\n";

                                l_share_title = l_share_title +
                                        gl_favorites_data.get(gl_choose_favorites.get(i)).get("title") + "\n";

                                l_share_content =  l_share_content +
                                        gl_favorites_data.get(gl_choose_favorites.get(i)).get("link") + "\n";
                            }
                            else
                            {
                                l_share_text = l_share_text +
                                        gl_favorites_data.get(gl_choose_favorites.get(i)).get("title") + " - " +
                                        gl_favorites_data.get(gl_choose_favorites.get(i)).get("link");

                                l_share_title = l_share_title +
                                        gl_favorites_data.get(gl_choose_favorites.get(i)).get("title");

                                l_share_content =  l_share_content +
                                        gl_favorites_data.get(gl_choose_favorites.get(i)).get("link");
                            }
                        }

                        if (gl_choose_favorites.size() != 0) {
                            gl_choose_favorites.clear();
                            Intent l_intent = new Intent(Intent.ACTION_SEND);
                            l_intent.setType("text/plain");
                            // The package manager lists every activity that accepts a plain-text
                            // ACTION_SEND, so one intent can be built per target.
                            List<ResolveInfo> l_targetList = getActivity().getPackageManager().queryIntentActivities(l_intent, 0);
                            if(!l_targetList.isEmpty())
                            {
                                List<Intent> l_shareIntentList = new ArrayList<>();
                                for(int i = 0; i< l_targetList.size(); i++)
                                {
                                    Intent l_shareIntent = new Intent(Intent.ACTION_SEND);
                                    l_shareIntent.setType("text/plain");

                                    ActivityInfo  activityInfo = l_targetList.get(i).activityInfo;
                                    // Targets whose package name contains email or gm get the
                                    // titles as subject and the links as body; all others get the
                                    // combined title-and-link text.
                                    if(activityInfo.packageName.contains("email")) {
                                            l_shareIntent.putExtra(Intent.EXTRA_SUBJECT, l_share_title);
                                            l_shareIntent.putExtra(Intent.EXTRA_TEXT, l_share_content);
                                    }
                                    else if(activityInfo.packageName.contains("gm")) {
                                        l_shareIntent.putExtra(Intent.EXTRA_SUBJECT, l_share_title);
                                        l_shareIntent.putExtra(Intent.EXTRA_TEXT, l_share_content);
                                    }
                                    else if(activityInfo.packageName.contains("com.tencent.mobileqq")){
                                        // This activity is skipped and gets no intent, so it does
                                        // not appear in the chooser.
                                        if(activityInfo.name.contains("com.tencent.mobileqq.activity.qfileJumpActivity"))
                                            continue;
                                        l_shareIntent.putExtra(Intent.EXTRA_TEXT, l_share_text);
                                    }
                                    else if(activityInfo.packageName.contains("com.tencent.mm")){
                                        // This activity is skipped in the same way.
                                        if(activityInfo.name.contains("com.tencent.mm.ui.tools.AddFavoriteUI"))
                                            continue;
                                        l_shareIntent.putExtra(Intent.EXTRA_TEXT, l_share_text);
                                    }
                                    else
                                        l_shareIntent.putExtra(Intent.EXTRA_TEXT, l_share_text);

                                    // Setting both package and class pins each intent to that one
                                    // activity.
                                    l_shareIntent.setPackage(activityInfo.packageName);
                                    l_shareIntent.setClassName(activityInfo.packageName, activityInfo.name);
                                    l_shareIntentList.add(l_shareIntent);
                                }
                                // The first intent becomes the chooser's main target and the rest
                                // are passed as EXTRA_INITIAL_INTENTS, so each kept target is
                                // offered.
                                Intent l_chooser =  Intent.createChooser(l_shareIntentList.remove(0),"Share...");
                                l_chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, l_shareIntentList.toArray(new Parcelable[]{}));
                                startActivity(l_chooser);
                            }

                            // After sharing, the favourites are read again with the current
                            // reader, and the polling runnable redraws the list when the read
                            // ends.
                            customerDialog = new Loading(getActivity());
                            customerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            customerDialog.show();
                            customerDialog.setCanceledOnTouchOutside(false);
                            customerDialog.setCancelable(false);

                            gl_thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    l_reader.readFavorites();
                                    gl_thread.interrupt();
                                }
                            });
                            gl_thread.start();

                            gl_handler.postDelayed(gl_runnable, 100);

                            gl_myList.clear();
                            // Share mode ends here and the header icons are restored.
                            l_now_mode = l_mode_notuse;
                            iv_detele.setVisibility(View.VISIBLE);
                            btn_share_click.setVisibility(View.VISIBLE);
                            btn_share.setVisibility(View.VISIBLE);
                            iv_done.setVisibility(View.INVISIBLE);
                        } else {
                            // With nothing ticked, share mode is left and the normal list rebuilt.
                            gl_myList.clear();
                            l_now_mode = l_mode_notuse;
                            setData();
                            iv_detele.setVisibility(View.VISIBLE);
                            btn_share_click.setVisibility(View.VISIBLE);
                            btn_share.setVisibility(View.VISIBLE);
                            iv_done.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });


            // Share entry mirrors delete entry but sets l_mode_share, so done builds share intents
            // instead of deleting.
            btn_share_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.save_ac = 3;
                    gl_choose_favorites.clear();

                    if (gl_myList != null) {
                        DeleteFavoriteAdapter deleteAdapter = new DeleteFavoriteAdapter(
                                getActivity(),
                                R.layout.list_item_favorites_checkbox,
                                gl_myList);

                        l_now_mode = l_mode_share;
                        iv_detele.setVisibility(View.INVISIBLE);
                        btn_share_click.setVisibility(View.INVISIBLE);
                        btn_share.setVisibility(View.INVISIBLE);
                        iv_done.setVisibility(View.VISIBLE);

                        listView.setAdapter(deleteAdapter);
                    }
                }
            });
        }catch (Exception e){
            LogHandler.log(e);
        }
    }
}
