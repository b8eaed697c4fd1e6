/*
 * Provides the settings screen. It has a three-step article font-size picker backed by
 * SettingPreferences and a button that deletes the file at MainActivity.l_path. Each onResume
 * reads the stored size and shows the matching image. Taps anywhere on the picker layout are
 * tested against the three button bounds to pick small, medium or big, and the choice is saved
 * right away. The reload button of the shared title bar is hidden here.
 */
package com.quasavik.app.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.quasavik.app.MainActivity;
import com.quasavik.app.R;
import com.quasavik.app.RssReader.FileHandler;
import com.quasavik.app.SettingPreferences;

public class FragmentSetting extends Fragment implements View.OnTouchListener{
    ImageView btn_l, btn_c, btn_r, iv_fontsize;
    SeekBar seekBar;
    /**
     * Holds 1, 2 or 3, the values of small, medium and big, which are also the values written to
     * preferences.
     */
    int now_textsize = 1;
    int small = 1, medium = 2, big = 3;
    /**
     * Captured in init so the clear-cache dialog has a context to build from.
     */
    public Activity l_activity;
    ListView lv_settings;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        return view;
    }

    @Override
    public void onResume() {
        // Exceptions from init are swallowed without logging, which leaves the screen partly
        // wired.
        try{
            super.onResume();
            init();
        }catch (Exception p_e){

        }
    }

    private void init(){
        // The preference is read as a string, and an empty value means no size has been chosen
        // yet, so small is used. Text that is not a number makes parseInt throw into onResume's
        // catch.
        if (SettingPreferences.getSharedPreferences(SettingPreferences.KEY_FONTS_SIZE).equals("")) {
            now_textsize = small;
        } else {
            now_textsize = Integer.parseInt(SettingPreferences.getSharedPreferences(SettingPreferences.KEY_FONTS_SIZE));
        }
        l_activity = getActivity();
        btn_l = (ImageView)getView().findViewById(R.id.btn_l);
        btn_c = (ImageView)getView().findViewById(R.id.btn_c);
        btn_r = (ImageView)getView().findViewById(R.id.btn_r);
        iv_fontsize = (ImageView)getView().findViewById(R.id.iv_fontsize);

        RelativeLayout fontsize_layout = (RelativeLayout)getView().findViewById(R.id.relative);
        // A single listener on the container serves all three size buttons; onTouch decides which
        // one was hit.
        fontsize_layout.setOnTouchListener(this);

        RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.relativeLayout);
        relativeLayout.setBackgroundResource(R.drawable.mainbanner_bg_blue);

        ImageButton titlebar_menu = (ImageButton) getView().findViewById(R.id.btn_menu);
        ImageView title = (ImageView) getView().findViewById(R.id.iv_title);

        ImageButton iv_reload = (ImageButton) getView().findViewById(R.id.btn_reload);

        title.setImageResource(R.drawable.title_setting);
        // Hidden because this screen has nothing to reload.
        iv_reload.setVisibility(View.INVISIBLE);

        iv_fontsize = (ImageView)getView().findViewById(R.id.iv_fontsize);
        
        // A stored value outside 1 to 3 matches no branch, so the size image is left unchanged.
        if(now_textsize==small){
        	iv_fontsize.setBackgroundResource(R.drawable.new_font_small);
        }else if(now_textsize==medium){
        	iv_fontsize.setBackgroundResource(R.drawable.new_font_mid);
        }else if(now_textsize==big){
        	iv_fontsize.setBackgroundResource(R.drawable.new_font_big);
        }
        ImageButton btn_clear = (ImageButton) getView().findViewById(R.id.btn_clear);

        titlebar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.switchDrawer();            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is deleted only when OK is pressed, even though the message already
                    // says the cache is cleared.
                    AlertDialog.Builder builder = new AlertDialog.Builder(l_activity);
                    builder.setMessage("Cache cleared");
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            FileHandler.deleteFile(MainActivity.l_path);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

    }
    /**
     * Bounds are inclusive on both edges. For example, a view at x=100 with width 50 accepts any
     * touch x from 100 to 150.
     */
    public boolean isTouch(float p_touchX,float p_touchY,float p_viewX,float p_viewY,float p_viewWidth,float p_viewHeight){
        if(p_touchX >= p_viewX && p_touchX<=p_viewX+p_viewWidth && p_touchY>=p_viewY && p_touchY<=p_viewY+p_viewHeight){
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // The event coordinates are relative to the picker layout, while getX and getY are
        // relative to each button's parent. The two match when the buttons sit directly in that
        // layout. The left button is checked first, so it wins where bounds overlap.
        if(isTouch(event.getX(), event.getY(), btn_l.getX(), btn_l.getY(),
                btn_l.getWidth(), btn_l.getHeight())){
            iv_fontsize.setBackgroundResource(R.drawable.new_font_small);
            now_textsize = small;
            // Saved on every matching event, so a finger sliding across the buttons updates the
            // size as it moves.
            SettingPreferences.setSharedPreferences(SettingPreferences.KEY_FONTS_SIZE, small);
        }else if(isTouch(event.getX(), event.getY(), btn_c.getX(), btn_c.getY(),
                btn_c.getWidth(), btn_c.getHeight())){
            iv_fontsize.setBackgroundResource(R.drawable.new_font_mid);
            now_textsize = medium;
            SettingPreferences.setSharedPreferences(SettingPreferences.KEY_FONTS_SIZE, medium);
        }else if(isTouch(event.getX(), event.getY(), btn_r.getX(), btn_r.getY(),
                btn_r.getWidth(), btn_r.getHeight())){
            iv_fontsize.setBackgroundResource(R.drawable.new_font_big);
            now_textsize = big;
            SettingPreferences.setSharedPreferences(SettingPreferences.KEY_FONTS_SIZE, big);
        }
        


        // Returning true for every event keeps move events coming to this listener after the
        // initial press.
        return true;
    }


}
