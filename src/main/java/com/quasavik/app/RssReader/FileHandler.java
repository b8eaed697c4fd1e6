/*
 * Caches images as PNG files in a folder, naming each file after the last path segment of its
 * source link. writeImage stores a bitmap drawable, and getImage decodes it back or returns null.
 * deleteFile clears the cached files but keeps the XML files in the same folder.
 */
package com.quasavik.app.RssReader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

public class FileHandler
{
	public static void writeImage(String p_path,String p_name,Drawable p_drawable)
	{
		try
		{
			// Links with the same last segment map to one file and overwrite each other.
			File l_file = new File(p_path+"/"+getFileName(p_name));
			l_file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(l_file);
			// The cast needs a BitmapDrawable; a null or other drawable throws here, after the
			// output file was already opened.
			Bitmap l_bmp = ((BitmapDrawable) p_drawable).getBitmap();
			l_bmp.compress(Bitmap.CompressFormat.PNG,100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Synchronized on the class, so concurrent decodes run one at a time; writeImage is not
	 * synchronized.
	 */
	public synchronized static Drawable getImage(String p_path,String p_name)
	{
		BitmapDrawable l_drawable = null;
		
		try
		{
			Bitmap l_bitmap = BitmapFactory.decodeFile(p_path+"/"+getFileName(p_name));
			// decodeFile gives null for a missing or unreadable file, which RssItem treats as a
			// cache miss.
			l_drawable = (l_bitmap != null)? new BitmapDrawable(l_bitmap) : null;
		}
		catch(Exception e)
		{
		}
		
		return l_drawable;
	}
	
	// last path segment of the link
	public static String getFileName(String p_link)
	{
		String l_result = "image";
		
		try
		{
			String[] l_temp = p_link.split("/");
			l_result = l_temp[l_temp.length - 1];
		}
		catch(Exception e)
		{
		}
		
		return l_result;
	}
	
	// removes every file in the folder except the xml files
	public static void deleteFile(String p_path)
	{
		try
		{
			File l_folder = new File(p_path);
			File[] l_fileList = l_folder.listFiles();
			for(int i=0; i<l_fileList.length; i++)
			{
				// Any name containing .xml anywhere, such as favorites.xml or favoritesTemp.xml,
				// is kept.
				if(l_fileList[i].getName().contains(".xml"))
				{}
				else
					l_fileList[i].delete();
			}
		}
		catch(Exception e)
		{
		}
	}
}
