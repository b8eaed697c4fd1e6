/*
 * Shows a fixed About page: a hard-coded HTML text on several publications is rendered in a
 * WebView under a blue banner and an about-us title image, with a menu button that calls
 * MainActivity.switchDrawer. onCreate sets the layout, registers this activity with the shared
 * CrashHandler, then runs init. onResume runs init again, so the views are looked up, the listener
 * attached and the HTML reloaded on every resume, including the first one straight after onCreate.
 */
package com.quasavik.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AboutUsActivity extends Activity{
	
	/**
	 * Reassigned by every init call and only used inside init.
	 */
	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			// The layout must be set before init, because every findViewById there searches this
			// content view and would return null without it.
			setContentView(R.layout.fragment_aboutus);	
			// Makes this activity the one the crash dialog is built on and installs the handler
			// for all threads; a later activity calling initial takes its place.
			CrashHandler.crashHandler.initial(AboutUsActivity.this);
			init();
		}
		catch(Exception e){
		}
	}
	
    public void onResume(){
    	try{
	    	super.onResume();
	    	// Runs after super.onResume, so the page is rebuilt each time the activity comes back
	    	// to the foreground.
	    	init();
    	}
    	catch(Exception e){
    	}
    }	
    
	private void init(){
		
		try{
			webView = (WebView) findViewById(R.id.webView);		
			((RelativeLayout)findViewById(R.id.relativeLayout)).setBackgroundResource(R.drawable.mainbanner_bg_blue);
			// btn_menu and iv_title must exist in fragment_aboutus; if either is missing, the null
			// result makes the next call throw, and init stops before the page is loaded.
			ImageButton titlebar_menu = (ImageButton) findViewById(R.id.btn_menu);
			ImageView iv_title = (ImageView) findViewById(R.id.iv_title);
			iv_title.setImageResource(R.drawable.title_aboutus);
			
		    titlebar_menu.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {			                
	                	// The menu button delegates to a static method of MainActivity, so no
	                	// MainActivity instance is needed here.
	                	MainActivity.switchDrawer();
	                }
	            });
	        
			// Body-only HTML with inline colour styles; the &#160; paragraphs serve as blank
			// spacers between the three headed sections.
			String data = "<p><strong><span style=\"color:#337fe5;\">China Daily Hong Kong</span></strong></p>\n" + 
					"\n" + 
					"<p>Launched in 1997, the China Daily Hong Kong Edition offers a unique local perspective that has become essential reading for decision-makers, including HKSAR government officials, CEOs and senior executives, scholars and academics in Hong Kong.</p>\n" + 
					"\n" + 
					"<p>As Hong Kong maintains its critical role as the gateway to the Chinese mainland, China Daily Hong Kong Edition offers a ringside view of the dynamic economic and social development underway on the Chinese mainland, both in print and in digital form. The newspaper connects local readers to the Chinese mainland, with first-hand, critical insight that cannot be duplicated by other local news media. A roster of Hong Kong opinion leaders and freelance writers add their contributions, helping to ensure that the newspaper remains closely connected to the local community.</p>\n" + 
					"\n" + 
					"<p>Focus Hong Kong, published every Friday, is a brand new weekly edition specially designed for readers in the city, in addition to the daily fare of news and views.</p>\n" + 
					"\n" + 
					"<p>The new offering covers a wide range of subjects, from business and the economy to social and environmental issues, among many others. It carries incisive and insightful commentaries on current affairs and issues that are important to Hong Kong.</p>\n" + 
					"\n" + 
					"<p>&#160;</p>\n" + 
					"\n" + 
					"<p><strong><span style=\"color:#337fe5;\">China Daily Asia Weekly</span></strong></p>\n" + 
					"\n" + 
					"<p>Launched on December 10, 2010, China Daily Asia Weekly is a 32-page color tabloid published every Friday, featuring news, views and analysis of China and the region. It is printed and distributed across Asia, including Australia, India, United Arab Emirates, Japan, Republic of Korea, Nepal, Singapore, Malaysia, Thailand, Indonesia, Myanmar and the Philippines; as well as Beijing, Hong Kong and Macau. Apart from China Daily's vast resources, a worldwide network of correspondents, commentators and photographers, Asia Weekly has a dedicated pool of professional writers with proven credentials across the region.</p>\n" + 
					"\n" + 
					"<p>The editorial team strives for the highest editorial standards while ensuring that its reports are timely, objective and balanced.</p>\n" + 
					"\n" + 
					"<p>As a member of Asia News Network (ANN), China Daily Asia Weekly also is able to glean some of the best articles and reports published in 23 newspapers, including The Nation of Thailand, The Star of Malaysia, The Jakarta Post of Indonesia, The Straits Times of Singapore, The Statesman of India, The Korean Herald of Republic of Korea, and Daily Yomiuri of Japan, etc.</p>\n" + 
					"\n" + 
					"<p>At the end of 2013, a leading US-based media-auditing organization BPA Worldwide has confirmed China Daily Asia Weekly's status as one of the largest-circulated weekly publications in Asia. It is a significant achievement and represents a major milestone for Asia Weekly.  </p>\n" + 
					"\n" + 
					"<p>&#160;</p>\n" + 
					"\n" + 
					"<p><strong><span style=\"color:#337fe5;\">China Daily Asia Leadership Roundtable</span></strong></p>\n" + 
					"\n" + 
					"<p>The China Daily Asia Leadership Roundtable was created as a result of the success of the China Daily CEO Roundtable (established in 2004, http://ceoroundtable.quasavik.com.cn) and with the support of the Asia News Network, an alliance of 21 leading newspapers from 19 Asian countries and regions (http://www.asianewsnet.net).</p>\n" + 
					"\n" + 
					"<p>The China Daily Asia Leadership Roundtable is a by-invitation network of movers and shakers in Asia providing platforms for focused dialogue, issue investigation, and possible collective action on strategic issues relating to economic, business and social development in Asia. Our aim is to enhance communication and increase mutual understanding between China, other Asian countries and Western countries.</p>\n";

			// Loaded with a base URL, so the '#' of the colours is read as text, not as the start
			// of a fragment that would cut the page short.
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	        // Settings are changed after the load call; the no-cache mode matters for pages
	        // reached through links, which are fetched from the network rather than the cache.
	        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);     
	        // SINGLE_COLUMN makes the text reflow to the WebView width, so the long paragraphs
	        // need no sideways scrolling.
	        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	        // Keep followed links inside this WebView
	        webView.setWebViewClient(new WebViewClient() {
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        view.loadUrl(url);
			        // Returning true tells the WebView the app has handled the URL, so only the
			        // loadUrl call above fetches it.
			        return true;
			    }
			});
		}
		catch(Exception e){
		}
	}

}
