/*
 * Shows a fixed "about us" page in a WebView. onCreateView only inflates the layout. Every
 * onResume then rewires the title bar (blue banner, title image, and a menu button that toggles
 * the drawer through MainActivity) and loads the inline HTML into the WebView again. Link
 * navigation inside the WebView goes through a client that loads the URL in the same view and
 * shows a toast. Setup failures are logged under the tag cd_error.
 */
package com.quasavik.app.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quasavik.app.MainActivity;
import com.quasavik.app.R;

public class FragmentAboutUs extends Fragment {


    /**
     * Looked up again from getView() on each resume, so it is null until the first onResume has
     * run init().
     */
    WebView webView;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; all view wiring waits for onResume, when getView() returns this
        // tree.
        return initView(inflater,container);
	}

    private View initView(LayoutInflater inflater, ViewGroup container){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container only supplies layout parameters for the root.
        View view = inflater.inflate(R.layout.fragment_aboutus, container, false);
        return view;
    }

    @Override
    public void onResume() {
        // init() catches and logs its own failures, so only an exception from super.onResume()
        // reaches this catch, where it is dropped without a log entry.
        try {
            super.onResume();

            // Runs on every resume, so the banner, listener, WebView settings and page are set
            // again each time the fragment returns to the front, not just once.
            init();

        } catch(Exception e) {
        }
    }

    private void init() {
        try {
            // If getView() is null, or a missing id leaves a view null, the first call on it
            // throws; the catch at the end logs the error and every later step is skipped.
            webView = (WebView) getView().findViewById(R.id.webView);
            RelativeLayout titlebar_relativelayout = (RelativeLayout) getView().findViewById(R.id.relativeLayout);
            // The blue banner marks this page; the Asia and Business list fragments set the gray
            // one on the same title bar id.
            titlebar_relativelayout.setBackgroundResource(R.drawable.mainbanner_bg_blue);

            ImageButton titlebar_menu = (ImageButton)getView().findViewById(R.id.btn_menu);
            ImageView iv = (ImageView) getView().findViewById(R.id.iv_title);
            iv.setImageResource(R.drawable.title_aboutus);
            // The listener calls a static method on MainActivity, so it holds no reference to the
            // hosting activity; setOnClickListener replaces the previous listener on each resume
            // rather than adding another.
            titlebar_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.switchDrawer();
                }
            });


            // The page content is a single inline HTML fragment. Blank paragraphs holding &#160;
            // (a non-breaking space) separate the three sections, because an empty <p> would
            // collapse to no height.
            String summary = "<p><strong><span style=\"color:#337fe5;\">China Daily Hong Kong</span></strong></p>\n" +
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


            // Loaded with a base URL, so the '#' characters of the colour styles and entities are
            // read as text, not as the start of a fragment that would cut the page short.
            webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

            // The page itself is inline data; the no-cache mode governs what the WebView fetches
            // from the network, such as a page opened through the client below.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // SINGLE_COLUMN lays the content out in one column as wide as the view, so the long
            // paragraphs wrap to the screen instead of scrolling sideways.
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);




            // Returning true from shouldOverrideUrlLoading tells the WebView the app has handled
            // the URL; the handler then loads it into this same view itself, so a followed link
            // stays in this fragment.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // The toast takes its context from the static MainActivity.gl_activity rather
                    // than getActivity(), and shows the same fixed text for every intercepted URL.
                    Toast.makeText(MainActivity.gl_activity, "aaa", Toast.LENGTH_LONG).show();
                    view.loadUrl(url);
                    return true;
                }
            });



        } catch(Exception e) {
            // The exception's toString() goes into the message; views set before the failure keep
            // their new state, and the rest stay as inflated.
            Log.d("cd_error", "Error  : "+e);
        }
    }
}
