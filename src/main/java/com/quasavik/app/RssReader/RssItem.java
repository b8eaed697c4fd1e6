/*
 * Holds one feed entry: the raw XML and its text fields, each set and read back through plain
 * accessors, plus two derived values. setStory builds a story URL from the link, so setLink must
 * come first. setImage turns the enclosure into an image URL, tries the FileHandler cache in the
 * given folder, and on a miss downloads and caches the image, so setEnclosure must come first. All
 * fields start null.
 */
package com.quasavik.app.RssReader;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;

public class RssItem
{	
	private String gl_xml;
	private String gl_title;
	private String gl_link;
	private String gl_author;
	private String gl_pubDate;
	private String gl_description;
	private String gl_category;
	private String gl_enclosure;
	private String gl_story;
	private Drawable gl_image;
	
	public RssItem()
	{
		this.gl_xml = null;
		this.gl_title = null;
		this.gl_link = null;
		this.gl_author = null;
		this.gl_pubDate = null;
		this.gl_description = null;
		this.gl_category = null;
		this.gl_enclosure = null;
		this.gl_story = null;
		this.gl_image = null;
	}

	public void setXml(String p_xml)
	{
		this.gl_xml = p_xml;
	}
	
	public void setTitle(String p_title)
	{
		this.gl_title = p_title;
	}
	
	public void setLink(String p_link)
	{
		this.gl_link = p_link;
	}
	
	public void setAuthor(String p_author)
	{
		this.gl_author = p_author;
	}
	
	public void setPubDate(String p_pubdate)
	{
		this.gl_pubDate = p_pubdate;
	}
	
	public void setDescription(String p_description)
	{
		this.gl_description = p_description;
	}
	
	public void setCategory(String p_category)
	{
		this.gl_category = p_category;
	}
	
	public void setEnclosure(String p_enclosure)
	{
		this.gl_enclosure = p_enclosure;
	}
	
	public void setStory()
	{
		this.gl_story = "http://m"+getLink().substring(10);
	}
	
	// loads the image from the local cache, otherwise downloads and caches it
	public void setImage(final String p_path)
	{
		try
		{
			// A null enclosure throws here and reaches the catch, which clears the image as an
			// empty enclosure does.
			if(getEnclosure().equals("") == false)
			{
				final String l_imageUrl = "http://www.news.example/" + getEnclosure();
				// The cache file is named from the last segment of this URL, so a hit skips the
				// network.
				this.gl_image = FileHandler.getImage(p_path,l_imageUrl);		
				if(this.gl_image == null)
				{	
					Thread l_thread =  new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								URL l_url = new URL(l_imageUrl);		
								try(InputStream l_stream = l_url.openStream())
								{
									gl_image = Drawable.createFromStream(l_stream, "");
								}
								// Caching runs only after the stream was read; a failed open or
								// read skips it through the catch.
								FileHandler.writeImage(p_path,l_imageUrl,gl_image);
							}
							catch(Exception e)
							{
							}
						}
					});
					l_thread.start();
					// Joining blocks setImage until the download thread ends, so the image that
					// thread stored is visible to getImage afterwards; an interrupt here reaches
					// the outer catch and clears the image.
					l_thread.join();
				}		
			}
			else
			{
				this.gl_image = null;
			}
		}
		catch(Exception e)
		{
			this.gl_image = null;
		}
	}
	
	public String getXml()
	{
		return this.gl_xml;
	}
	
	public String getTitle()
	{
		return this.gl_title;
	}
	
	public String getLink()
	{
		return this.gl_link;
	}
	
	public String getAuthor()
	{
		return this.gl_author;
	}
	
	public String getPubDate()
	{
		return this.gl_pubDate;
	}
	
	public String getDescription()
	{
		return this.gl_description;
	}
	
	public String getCategory()
	{
		return this.gl_category;
	}
	
	public String getEnclosure()
	{
		return this.gl_enclosure;
	}
	
	public String getStory()
	{
		return this.gl_story;
	}
	
	public Drawable getImage()
	{
		return this.gl_image;
	}
}
