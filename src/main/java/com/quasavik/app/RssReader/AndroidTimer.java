/*
 * Measures elapsed wall-clock seconds and kilobytes received by one installed package's uid
 * between start() and stop(). The constructor resolves the uid once. start() and stop() store
 * snapshots of the clock and of that uid's receive counter. record() reports the differences
 * between the two snapshots, and newRecord() reports traffic received since the stop snapshot.
 */
package com.quasavik.app.RssReader;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import java.util.Calendar;
import java.util.List;

public class AndroidTimer
{
	private int gl_startTime;
	private int gl_stopTime;
	private long gl_startByte;
	private long gl_stopByte;
	private int gl_uid;
	private boolean gl_isStart;
	
	public AndroidTimer(Activity p_activity,String p_packageName)
	{
		this.gl_startTime = 0;
		this.gl_stopTime = 0;
		this.gl_startByte = 0;
		this.gl_stopByte = 0;
		this.gl_isStart = false;
		
		// look up the uid of the given package to read its traffic counters
		List<PackageInfo> l_infoList = p_activity.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
		// When no package matches, gl_uid keeps its default of 0 and the counters are read for
		// that uid.
		for(int i=0; i<l_infoList.size(); i++)
		{
			if(l_infoList.get(i).applicationInfo.packageName.equals(p_packageName))
				this.gl_uid = l_infoList.get(i).applicationInfo.uid;
		}
	}
	
	public String start()
	{
		this.gl_isStart = true;
		this.gl_startTime = getLocalTimeStamp();
		this.gl_stopTime = this.gl_startTime;
		// Counters are kept in whole KB by integer division, so 2047 bytes count as 1.
		this.gl_startByte = TrafficStats.getUidRxBytes(this.gl_uid)/1024;
		// Until stop() runs, newRecord() subtracts nothing and reports the uid's whole counter.
		this.gl_stopByte = 0;
		return "starting time = " + this.gl_startTime;
	}

	public String stop()
	{
		this.gl_isStart = false;
		this.gl_stopTime = getLocalTimeStamp();
		this.gl_stopByte = TrafficStats.getUidRxBytes(this.gl_uid)/1024;
		return "stopping time = " + this.gl_stopTime;
	}
	
	public String record()
	{
		String l_model = Build.MODEL;
		return "model   " + l_model + "record   " + (this.gl_stopTime - this.gl_startTime) + ", " + (this.gl_stopByte - this.gl_startByte) + "KB";
	}
	
	public String newRecord()
	{
		String l_model = Build.MODEL;
		// Compares the live counter against the snapshot taken by stop(), not the one taken by
		// start().
		return "model = " + l_model + "   record = " + ((TrafficStats.getUidRxBytes(this.gl_uid)/1024) - this.gl_stopByte) + "KB";
	}
	
	public boolean isStart()
	{
		return this.gl_isStart;
	}
	
	/**
	 * Seconds since the epoch from the current clock, truncated, so 5,999 ms gives 5; any
	 * exception leaves 0.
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
