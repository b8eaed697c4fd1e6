/*
 * A dialog that shows the activity_loading layout without a title bar; failures while it is
 * created are logged through LogHandler rather than thrown.
 */
package com.quasavik.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.quasavik.app.RssReader.LogHandler;

public class Loading extends Dialog {
	
	Context gl_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	try {
		      super.onCreate(savedInstanceState);
		      // The no-title feature has to be requested before setContentView, because Android
		      // rejects feature requests once content is added.
		      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		      this.setContentView(R.layout.activity_loading);
	    	}
		      catch(Exception p_e) {
		    	  LogHandler.log(p_e);
		      }
		      
    }

    /**
     * Keeps the given context in gl_context for later use.
     */
    public Loading(Context p_context)
    {  	
        super(p_context);
        gl_context = p_context;
    }

}
