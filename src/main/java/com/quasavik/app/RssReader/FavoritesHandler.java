/*
 * Keeps a favorites list as a plain file holding one XML item per line, in favorites.xml under a
 * given folder. addFavorites appends an item unless isFavorites finds a stored line with the same
 * link, which it extracts through getLink. deleteFavorites rewrites the file without the lines
 * that exactly equal the item, and clearFavorites truncates it. getFavorites writes a separate
 * temp copy wrapped in a root element, so the list can be read as one XML document. File errors
 * are caught inside each method that opens the file.
 */
package com.quasavik.app.RssReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FavoritesHandler
{
	static String gl_fileName = "favorites.xml";
	static String gl_tempFileName = "favoritesTemp.xml";
	
	// copies the stored items into a temp file wrapped in a single root element
	public static File getFavorites(String p_path)
	{
		File l_result = null;
		
		try
		{
			File l_file = new File(p_path);
			l_file.mkdirs();
			l_file = new File(p_path + "/" +gl_tempFileName);
			
			// If the favorites file does not exist, the reader throws before the temp file is
			// opened, and the method returns null.
			BufferedReader l_br = new BufferedReader(new FileReader(new File(getFavoritesPath(p_path))));
			// The temp file is opened without append, so each call replaces the previous copy.
			FileWriter l_fw = new FileWriter(l_file,false);
			// Example: stored lines <item>A</item> and <item>B</item> produce
			// <root><item>A</item>\r\n<item>B</item>\r\n</root>.
			l_fw.write("<root>");
			
			String l_temp;
			while((l_temp = l_br.readLine()) != null)
			{
				l_fw.write(l_temp);
				l_fw.write("\r\n");
			}
			l_fw.write("</root>");
			l_br.close();
			l_fw.flush();
			l_fw.close();
			
			l_result = l_file;
		}
		catch(Exception e)
		{
			l_result = null;
		}
		
		return l_result;
	}
	
	public static String getFavoritesPath(String p_path)
	{
		return p_path + "/" +gl_fileName;
	}
	
	public static void addFavorites(String p_path, String p_xml)
	{
		try
		{
			// Duplicates are judged by link, so an item with different text but an already stored
			// link is not added.
			if(isFavorites(p_path,p_xml) == false)
			{
				File l_file = new File(p_path);
				l_file.mkdirs();
				
				l_file = new File(getFavoritesPath(p_path));
				FileWriter l_fw = new FileWriter(l_file,true);
				l_fw.write(p_xml);
				// Every reader works line by line, so an item containing a line break would be
				// stored as several lines and could not be matched later.
				l_fw.write("\r\n");
				l_fw.flush();
				l_fw.close();
			}
		}
		catch(Exception e)
		{
		}
	}
	
	public static void deleteFavorites(String p_path, String p_xml)
	{
		try
		{	
			StringBuilder l_sb = new StringBuilder();
			BufferedReader l_br = new BufferedReader(new FileReader(new File(getFavoritesPath(p_path))));
			String l_temp;
			while((l_temp = l_br.readLine()) != null)
			{
				// Unlike isFavorites, removal needs the whole line to equal the item text, and
				// every equal line is dropped.
				if(l_temp.equals(p_xml))
				{}
				else
				{
					l_sb.append(l_temp);
					l_sb.append("\r\n");
				}
			}
			l_br.close();
			
			// The file is rewritten only after it has been fully read and closed, so reading and
			// truncating never overlap.
			File l_file = new File(p_path);
			l_file.mkdirs();
				
			l_file = new File(getFavoritesPath(p_path));
			FileWriter l_fw = new FileWriter(l_file,false);
			l_fw.write(l_sb.toString());
			l_fw.write("\r\n");
			l_fw.flush();
			l_fw.close();
		}
		catch(Exception e)
		{
		}
	}
	
	public static void clearFavorites(String p_path)
	{
		try
		{
			File l_file = new File(p_path);
			l_file.mkdirs();
			
			l_file = new File(getFavoritesPath(p_path));
			// Opening without append truncates the file to zero length, creating it if absent.
			FileWriter l_fw = new FileWriter(l_file,false);
			l_fw.write("");
			l_fw.flush();
			l_fw.close();
		}
		catch(Exception e)
		{
		}
	}
	
	// an item counts as stored when any stored line has the same link
	public static boolean isFavorites(String p_path,String p_xml)
	{
		boolean l_result = false;
		
		try
		{
			File l_file = new File(p_path);
			l_file.mkdirs();
			
			l_file = new File(getFavoritesPath(p_path));

			if(l_file.exists())
			{
				BufferedReader l_br = new BufferedReader(new FileReader(l_file));
				String l_temp;
				while((l_temp = l_br.readLine()) != null)
				{
					// The loop keeps reading after a match; any matching line sets the result to
					// true.
					if(getLink(l_temp).equals(getLink(p_xml)))
						l_result = true;
				}
				l_br.close();
			}
			else
				l_result = false;
		}
		catch(Exception e)
		{
			l_result = false;
		}
		
		return l_result;
	}
	
	/**
	 * Example: <item><link>a</link></item> splits on <link> into <item> and a</link></item>, then
	 * on </link> into a and </item>, returning a. Without a <link> tag the index error is caught
	 * and the initial result is returned.
	 */
	public static String getLink(String p_xml)
	{
		String l_result = "";
		
		try
		{
			String[] l_temp0 = p_xml.split("<link>");
			String[] l_temp1 = l_temp0[1].split("</link>");
			l_result = l_temp1[0];
		}
		catch(Exception e)
		{
		}
		
		return l_result;
	}
}
