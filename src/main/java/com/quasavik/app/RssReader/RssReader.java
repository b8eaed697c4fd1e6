package com.quasavik.app.RssReader;

import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.quasavik.app.MainActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one RSS feed, or the favourites file, into RssItem objects. The items keep their feed
 * order; the first one's picture is loaded with them, since the banners show it.
 */
public class RssReader
{
	/**
	 * Non-greedy with DOTALL, so each item matches on its own even across line breaks. Nothing
	 * outside an item is read.
	 */
	private static Pattern gl_itemPattern = Pattern.compile("<item\\b.*?</item>", Pattern.DOTALL);

	private String gl_path;
	private String gl_url;
	private File gl_file;
	// replaced whole by each successful read, so a failed read keeps what was there
	private List<RssItem> gl_items = new ArrayList<RssItem>();

	/**
	 * A feed at p_url; p_path is the app's files folder, where pictures are cached.
	 */
	public RssReader(String p_path, String p_url)
	{
		this.gl_path = p_path;
		this.gl_url = p_url;
	}

	/**
	 * The favourites, from the file FavoritesHandler.getFavorites made (null when none were ever
	 * saved); the pictures are cached beside it.
	 */
	public RssReader(File p_file)
	{
		this.gl_file = p_file;
		// A null file leaves gl_path null too, and readFavorites then reads nothing.
		if(p_file != null)
			this.gl_path = p_file.getParent();
	}

	// downloads the feed; call it off the main thread
	public void read()
	{
		try
		{
			parse(new URL(gl_url).openStream());
		}
		catch(Exception e)
		{
			LogHandler.log(e);
		}
	}

	/**
	 * The home page's read of the picture-news feed: the headline, whose picture is loaded, then
	 * one item per section tile.
	 */
	public void readTopItem()
	{
		read();
	}

	public void readFavorites()
	{
		try
		{
			if(gl_file != null)
				parse(new FileInputStream(gl_file));
		}
		catch(Exception e)
		{
			LogHandler.log(e);
		}
	}

	private void parse(InputStream p_in) throws Exception
	{
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		// The whole stream is read before decoding, so no multi-byte UTF-8 character is split
		// between two reads.
		byte[] l_buffer = new byte[8192];
		int l_count;
		while((l_count = p_in.read(l_buffer)) != -1)
			l_out.write(l_buffer, 0, l_count);
		p_in.close();

		List<RssItem> l_items = new ArrayList<RssItem>();
		// Always decoded as UTF-8, whatever encoding the feed declares.
		Matcher l_matcher = gl_itemPattern.matcher(l_out.toString("UTF-8"));
		while(l_matcher.find())
		{
			// The item's own xml on one line: the favourites file holds one item a line.
			String l_xml = l_matcher.group().replaceAll("\\s*[\\r\\n]+\\s*", " ");
			RssItem l_item = new RssItem();
			l_item.setXml(l_xml);
			// An item with no enclosure element keeps "", which getImage treats as no picture.
			l_item.setEnclosure("");

			XmlPullParser l_parser = Xml.newPullParser();
			l_parser.setInput(new StringReader(l_xml));
			// The tag is cleared at every end tag, so whitespace between elements is never stored.
			// A later text event for the same tag replaces the earlier one rather than adding to
			// it.
			String l_tag = "";
			for(int l_event = l_parser.getEventType(); l_event != XmlPullParser.END_DOCUMENT; l_event = l_parser.next())
			{
				if(l_event == XmlPullParser.START_TAG)
					l_tag = l_parser.getName();
				else if(l_event == XmlPullParser.END_TAG)
					l_tag = "";
				else if(l_event == XmlPullParser.TEXT)
					setField(l_item, l_tag, l_parser.getText().trim());
			}
			l_item.setStory();
			l_items.add(l_item);
		}

		// Only the first item gets setImage. A feed with no items still replaces the list, with an
		// empty one.
		if(l_items.size() > 0)
			l_items.get(0).setImage(gl_path);
		// Assigned last, so an exception anywhere above leaves the previous items in place.
		gl_items = l_items;
	}

	private static void setField(RssItem p_item, String p_tag, String p_text)
	{
		if(p_tag.equals("title"))
			p_item.setTitle(p_text);
		else if(p_tag.equals("link"))
			p_item.setLink(p_text);
		else if(p_tag.equals("author"))
			p_item.setAuthor(p_text);
		else if(p_tag.equals("pubDate"))
			p_item.setPubDate(p_text);
		else if(p_tag.equals("description"))
			p_item.setDescription(p_text);
		else if(p_tag.equals("category"))
			p_item.setCategory(p_text);
		else if(p_tag.equals("enclosure"))
			p_item.setEnclosure(p_text);
	}

	/**
	 * The items in feed order, each call in a list of its own, so what a caller removes leaves the
	 * reader's positions as they are.
	 */
	@SuppressWarnings("rawtypes")
	public List getItem()
	{
		// Fresh maps on every call. Only the first item has had setImage called by parse.
		ArrayList<HashMap<String, Object>> l_result = new ArrayList<HashMap<String, Object>>();
		for(RssItem l_item : gl_items)
		{
			HashMap<String, Object> l_map = new HashMap<String, Object>();
			l_map.put("title", l_item.getTitle());
			l_map.put("link", l_item.getLink());
			l_map.put("author", l_item.getAuthor());
			l_map.put("pubDate", l_item.getPubDate());
			l_map.put("description", l_item.getDescription());
			l_map.put("category", l_item.getCategory());
			l_map.put("enclosure", l_item.getEnclosure());
			l_map.put("story", l_item.getStory());
			l_map.put("xml", l_item.getXml());
			l_map.put("image", l_item.getImage());
			l_result.add(l_map);
		}
		return l_result;
	}

	// the item's mobile story page, or "" past the last item
	public String getStory(int p_position)
	{
		String l_result = "";

		try
		{
			// Any index out of range, negative ones included, gives "".
			l_result = gl_items.get(p_position).getStory();
		}
		catch(Exception e)
		{
		}

		return l_result;
	}

	public void clearData()
	{
		gl_items = new ArrayList<RssItem>();
	}

	/**
	 * The picture for an enclosure: from the cache in the app's files folder, else downloaded and
	 * cached, as RssItem.setImage does it. Null for "" or when it can't be had.
	 */
	public static Drawable getImage(String p_enclosure)
	{
		RssItem l_item = new RssItem();
		l_item.setEnclosure(p_enclosure);
		// Always caches in MainActivity.l_path, not in a reader's own folder.
		l_item.setImage(MainActivity.l_path);
		return l_item.getImage();
	}
}
