/*
 * Sends log lines to a fixed HTTP endpoint as URL-encoded form posts. Both log overloads build a
 * bracketed message stamped by getTime(). sendPost delivers each message on a new thread, in the
 * form field errorMsg for throwables and State for plain messages. getTime formats the whole
 * seconds from getLocalTimeStamp. Nothing comes back to the caller, and delivery failures are
 * silent.
 */
package com.quasavik.app.RssReader;

import android.util.Log;

import com.quasavik.app.MainActivity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LogHandler
{	
	private static String gl_url = "http://log.example/callback.aspx";
	
	public static void log(Throwable p_e)
	{
		Log.d("cd_error", "Error  : " + p_e);
		// Only the topmost stack frame is posted, along with the version and time; the full
		// throwable goes to logcat only as its toString.
		sendPost("[Version="+MainActivity.version+"] [TIME: " + getTime() + "] [ERROR: "+p_e.toString() + "] [STACK_TRACE: " + p_e.getStackTrace()[0] + "] ",true);
	}
	
	public static void log(String p_str)
	{
		sendPost("[TIME: " + getTime() + "] [MESSAGE: "+p_str + "] ",false);
	}
	
	// posts the message on a background thread, ignoring any failure
	private static void sendPost(final String p_str,final boolean p_isError)
	{
		try
		{
			// Each call starts its own thread, so the caller never waits on the network and
			// messages may arrive out of order.
			Thread l_thread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{	
						HttpClient l_httpClient = new DefaultHttpClient();
						HttpPost l_httpPost = new HttpPost(gl_url);

						List<NameValuePair> l_params = new ArrayList<NameValuePair>();
						if(p_isError)
							l_params.add(new BasicNameValuePair("errorMsg", p_str));
						else
							l_params.add(new BasicNameValuePair("State", p_str));
						
						l_httpPost.setEntity(new UrlEncodedFormEntity(l_params,"UTF-8"));
						HttpResponse l_httpResponse = l_httpClient.execute(l_httpPost);
						HttpEntity l_httpEntity = l_httpResponse.getEntity();
						
						// The body is read only to consume the response; its content is not used.
						@SuppressWarnings("unused")
						String l_result = EntityUtils.toString(l_httpEntity);
					}
					catch(Exception e)
					{	
					}
				}
			});
			l_thread.start();
		}
		catch(Exception e)
		{
		}
	}
	
	public static String getTime()
	{
		String l_result = "";
		
		try
		{
			// The L suffix makes the multiplication long; seconds near 1.7 billion times 1000
			// would overflow an int.
			Timestamp l_timestamp = new Timestamp(getLocalTimeStamp()*1000L);
			// A new formatter on each call means no SimpleDateFormat is shared between threads; it
			// formats in the device's default time zone.
			SimpleDateFormat l_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			l_result = l_sdf.format(new Date(l_timestamp.getTime()));
		}	
		catch(Exception e)
		{	
		}
		
		return l_result;
	}
	
	/**
	 * Whole epoch seconds, so the time from getTime never shows milliseconds.
	 */
	public static int getLocalTimeStamp()
	{
		int l_result = 0;
		
		try
		{
			Calendar l_c = Calendar.getInstance();
			long l_first = l_c.getTimeInMillis()/1000;
			l_result = (int)l_first;
		}
		catch(Exception e)
		{
		}
		
		return l_result;
	}
}
