/*
 * Handles uncaught exceptions for the whole process through one static instance. initial must run
 * first: it stores the activity the dialog is built on and installs the handler for all threads.
 * On a crash it shows a non-cancelable dialog whose OK button exits the process, then logs the
 * throwable.
 */
package com.quasavik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.quasavik.app.RssReader.LogHandler;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{

	public static CrashHandler crashHandler =new CrashHandler();
	private Activity gl_activity; 
	AlertDialog.Builder builder = null;
	
	public void initial(Activity p_activity)
	{
		gl_activity = p_activity;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	  
	 public void uncaughtException(Thread p_thread, Throwable p_ex) {
	        
	        // Show the dialog on a fresh looper thread, since the crashed thread can't be used
	        new Thread() {
	        	
	        	@Override
				public void run() {
	                // Looper.prepare lets this new thread create the dialog's handler; loop then
	                // keeps the thread running to serve the dialog.
	                Looper.prepare();
	                // builder persists across crashes, so only the first crash builds and shows a
	                // dialog; later ones still log.
	                if(builder == null)
	                {
		                builder = new AlertDialog.Builder(gl_activity);
		                builder.setCancelable(false);
		                builder.setMessage(gl_activity.getResources().getString(R.string.Not_enough_menory));
		                builder.setNegativeButton(gl_activity.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener(){
	
							public void onClick(DialogInterface dialog, int which) {
								System.exit(0);
								 dialog.dismiss();
							}
		                	 
		                 });
		               
		                
		                AlertDialog alert = builder.create();
		                alert.show();
	                }
	                Looper.loop();
	            }
	        }.start();
	        // The crash is reported like any logged exception.
	        LogHandler.log(p_ex);
	    }
	
}
