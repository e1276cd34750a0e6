/*
 * Shows the page named by a record's url field in a WebView, with the record's title field in a
 * text view above it. onCreateView inflates the web layout and hands it to the parent's
 * setupWebView, and createWebViewInstance supplies a transparent WebView with file access off and
 * images, app cache, geolocation, DOM storage and plugins on. coWebView is the WebView that later
 * loads pages. When a record arrives, onRecordLoaded updates the title and then loads the URL only
 * if it is not already the first history entry. JavaScript is enabled only where WebToolkit allows
 * it for that URL and record.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.util.WebToolkit;

/**
 * Basic Fragment to display a web page, providing that the remote record contains the field "url".
 * Field "title" can also be set to see it displayed as the fragment's title.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExternalWebRemoteRecordFragment extends AbstractWebFragment {
    private static final String RECORDFIELD_URL = "url";
    private static final String RECORDFIELD_TITLE = "title";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle savedInstanceState) {
        View    loView = poInflater.inflate(R.layout.page_layout_web, null);
        setupWebView (loView, savedInstanceState);
        return (loView);
    }

    @Override
    protected WebView createWebViewInstance() {
        // MutableContextWrapper lets the base context of the WebView be swapped for another one
        // later without building a new WebView.
        WebView loWebView = new WebView(new MutableContextWrapper(getActivity()));
        loWebView.setBackgroundColor(Color.TRANSPARENT);
        // Scrollbars are drawn over the content
        loWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Add new facilities in webkit engine
        WebSettings loWebSettings = loWebView.getSettings();
        loWebSettings.setAllowFileAccess(false);
        loWebSettings.setLoadsImagesAutomatically(true);
        loWebSettings.setAppCacheEnabled(true);
        loWebSettings.setGeolocationEnabled(true);
        loWebSettings.setLoadWithOverviewMode(true);
        loWebSettings.setDomStorageEnabled(true);
        loWebSettings.setPluginState(WebSettings.PluginState.ON);
        return (loWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onRecordLoaded(RemoteRecord poRecord) {
        super.onRecordLoaded(poRecord);
        // The title is left untouched in this case too, because the method returns before it
        // reaches the title view.
        if (coWebView == null) {
            // No web view to load the page into
            return;
        }
        View    loView = getView();
        // Set a title if available
        String  lSTitle = poRecord.getFieldValue(RECORDFIELD_TITLE);
        TextView    loTitle = (TextView)loView.findViewById(R.id.title);
        if (loTitle != null) {
            // A record without a title field hides the title view, so no text from an earlier
            // record stays on screen.
            if (lSTitle == null) {
                loTitle.setVisibility(View.GONE);
            } else {
                loTitle.setVisibility(View.VISIBLE);
                loTitle.setText(lSTitle);
            }
        }
        String  lSURL = poRecord.getFieldValue(RECORDFIELD_URL);
        if (lSURL != null) {
            WebBackForwardList  loHistory = coWebView.copyBackForwardList();
            // Index 0 is the oldest history entry, so the page loads only when the record points
            // somewhere new. For example, with history [A, B] after the user followed a link from
            // A, a record whose url is A leaves the view on B, while a url of C loads C.
            if ((loHistory.getSize() == 0) || !lSURL.equals(loHistory.getItemAtIndex(0).getUrl())) {
                WebSettings loWebSettings = coWebView.getSettings();
                // Check whether JavaScript is allowed for this URL
                boolean lbAllowed = WebToolkit.isJavascriptAllowed(lSURL, poRecord);
                // Scripts and automatic window opening follow the same flag, so a URL that may not
                // run JavaScript also cannot open windows from script.
                loWebSettings.setJavaScriptEnabled(lbAllowed);
                loWebSettings.setJavaScriptCanOpenWindowsAutomatically(lbAllowed);
                // Each load gets a fresh client, built from the DAO that the registry holds for
                // this record's id.
                coWebView.setWebViewClient(new DefaultWebClient (DiaappApplication.getRegistry().getDaoById(poRecord.getId())));
                coWebView.loadUrl(lSURL);
            }
        }
    }

}
