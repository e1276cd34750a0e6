/*
 * Renders a loaded RemoteRecord as HTML in a WebView and shows its title in a native TextView.
 * onCreateView inflates the web page layout and passes it to the parent's setupWebView;
 * createWebViewInstance overrides the parent's hook for building the WebView. onRecordLoaded
 * builds a page from the record's title, background and content fields. It loads the page only
 * when its hash differs from the last one loaded, which ciDataHashcode keeps across calls.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;

/**
 * Web-based record fragment
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class WebRemoteRecordFragmentV4 extends AbstractWebFragmentV4 {
    /**
     * Field keys read through RemoteRecord.getFieldValue in onRecordLoaded; a null value for any
     * of them selects that field's fallback there.
     */
    private static final String RECORDFIELD_TITLE = "title";

    private static final String RECORDFIELD_CONTENT = "content";

    private static final String RECORDFIELD_BACKGROUND = "background";

    private static final String RECORDFIELD_BASEURL = "baseurl";

    /**
     * Hash of the last HTML string passed to the WebView; it starts at 0, so the first page built
     * is normally loaded.
     */
    private int ciDataHashcode;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle poSavedInstanceState) {
        View loView = poInflater.inflate(R.layout.page_layout_web, null);
        
        // Setup WebView instance
        setupWebView(loView, poSavedInstanceState);
        
        return loView;
    }

    /**
     * Create WebView instance
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected WebView createWebViewInstance() {
        // The activity is wrapped in a MutableContextWrapper, whose base context can be replaced
        // later through setBaseContext.
        WebView loWebView = new WebView(new MutableContextWrapper(getActivity()));
        loWebView.setBackgroundColor(Color.TRANSPARENT);
        loWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Setup WebView settings
        WebSettings loWebSettings = loWebView.getSettings();
        // Local file access is turned off while JavaScript is on, since record content is injected
        // as raw HTML.
        loWebSettings.setAllowFileAccess(false);
        loWebSettings.setJavaScriptEnabled(true);
        loWebSettings.setLoadsImagesAutomatically(true);
        return loWebView;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onRecordLoaded(RemoteRecord poRecord) {
        // The parent handler runs first, before the view is updated.
        super.onRecordLoaded(poRecord);
        
        // Build the HTML
        if (coWebView != null) {
            View loView = getView();
            String lSTitle = poRecord.getFieldValue(RECORDFIELD_TITLE);
            
            // Title
            TextView loTitle = (TextView) loView.findViewById(R.id.title);
            if (loTitle != null) {
                // Only a null title hides the TextView; an empty title keeps it visible with no
                // text.
                if (lSTitle == null) {
                    loTitle.setVisibility(View.GONE);
                }
                else {
                    loTitle.setVisibility(View.VISIBLE);
                    loTitle.setText(lSTitle);
                }
            }
            
            // Full content
            StringBuilder lSHtml = new StringBuilder();
            lSHtml.append("<html><head><title>");
            // The title is HTML-escaped for the page title, and a null title becomes an empty one.
            lSHtml.append(TextUtils.htmlEncode(lSTitle == null ? "" : lSTitle));
            lSHtml.append("</title><style type=\"text/css\">body {background:");
            
            // Content background
            String lSBackground = poRecord.getFieldValue(RECORDFIELD_BACKGROUND);
            // A missing background falls back to white; a given value is copied as is into the
            // body CSS rule.
            if (lSBackground == null) {
                // Default background
                lSHtml.append("white");
            }
            else {
                lSHtml.append(lSBackground);
            }
            lSHtml.append(";}</style></head><body>");
            String lSValue = poRecord.getFieldValue(RECORDFIELD_CONTENT);
            // With no content, a fixed placeholder paragraph is loaded with a null base URL, and
            // the current web client is kept.
            if (lSValue == null) {
               lSHtml.append("<p style=\"text-align:center\">Aucune donn&#x00e9;e disponible</p></body></html>");
               // Loading the same record again with identical fields yields the same string and
               // the same hash, so the WebView is not reloaded or reset.
               int liDataHashcode = lSHtml.toString().hashCode();
               if (ciDataHashcode != liDataHashcode) {
                    coWebView.loadDataWithBaseURL(null, lSHtml.toString(), "text/html", "utf-8", null);
                    ciDataHashcode = liDataHashcode;
               }
            }
            else {
                lSHtml.append(lSValue).append("</body></html>");
                int liDataHashcode = lSHtml.toString().hashCode();
                if (ciDataHashcode != liDataHashcode) {
                    // Validate base url
                    String lSBaseUrl = poRecord.getFieldValue(RECORDFIELD_BASEURL);
                    // A null or empty base URL falls back to the "config_web_context"
                    // configuration value.
                    if (lSBaseUrl == null || lSBaseUrl.length() == 0) {
                        // Use default configured base url
                        lSBaseUrl = DiaappApplication.getInstance().getConfigurationValue("config_web_context");
                    }

                    // The web client gets the DAO the registry resolves from the record id; the
                    // registry caches it by DAO type and connector prefix.
                    coWebView.setWebViewClient(new AbstractWebFragment.DefaultWebClient(DiaappApplication.getRegistry().getDaoById(poRecord.getId())));
                    coWebView.loadDataWithBaseURL(lSBaseUrl, lSHtml.toString(), "text/html", "utf-8", null);
                    // The hash is stored only after the load call, so it always matches the page
                    // last requested.
                    ciDataHashcode = liDataHashcode;
                }
            }
        }
    }
}
