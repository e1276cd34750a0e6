/*
 * Shows a record as an HTML page in a WebView. onCreateView inflates the page layout and passes it
 * to setupWebView, and createWebViewInstance supplies the configured WebView. onRecordLoaded
 * builds a document from the record's title, background, content and base-URL fields and loads it.
 * The hash of the last loaded HTML is kept so a record that produces the same page is not loaded
 * again.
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
 * A fragment showing the HTML content of a record in a WebView
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebRemoteRecordFragment extends AbstractWebFragment {

	private static final String RECORDFIELD_CONTENT = "content";
	private static final String RECORDFIELD_BACKGROUND = "background";
	private static final String RECORDFIELD_BASEURL = "baseurl";
	private static final String RECORDFIELD_TITLE = "title";

	/**
	 * Hash of the last HTML loaded, 0 until the first load; a page with an equal hash is skipped.
	 */
	private int ciDataHashcode;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle poSavedInstanceState) {
		View loView = poInflater.inflate(R.layout.page_layout_web, null);
		setupWebView(loView, poSavedInstanceState);
		return loView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected WebView createWebViewInstance() {
		// The MutableContextWrapper lets the view's base context be replaced later through
		// setBaseContext.
		WebView loWebView = new WebView(new MutableContextWrapper(getActivity()));
		// Transparent so the page's CSS background is what shows.
		loWebView.setBackgroundColor(Color.TRANSPARENT);
		loWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		final WebSettings loWebSettings = loWebView.getSettings();
		loWebSettings.setAllowFileAccess(false);
		loWebSettings.setJavaScriptEnabled(true);
		loWebSettings.setLoadsImagesAutomatically(true);
		return loWebView;
	}

	/**
	 * Callback of IRemoteRecordFragment
	 */
	@Override
	public void onRecordLoaded(RemoteRecord poRecord) {
		super.onRecordLoaded(poRecord);

		if (coWebView != null) {

			final View loView = getView();
			String lSValue;

			String lSTitle = poRecord.getFieldValue(RECORDFIELD_TITLE);
			TextView loTitle = (TextView) loView.findViewById(R.id.title);
			if (loTitle != null) {
				// The title view is hidden when the record has no title field.
				if (lSTitle == null) {
					loTitle.setVisibility(View.GONE);
				} else {
					loTitle.setVisibility(View.VISIBLE);
					loTitle.setText(lSTitle);
				}
			}

			StringBuilder lSHtml = new StringBuilder();
			// The title is HTML-encoded, while the background field is written as the CSS value as
			// is, with white when absent.
			lSHtml.append("<html><head><title>").append(lSTitle == null ? "" : TextUtils.htmlEncode(lSTitle)).append("</title><style type=\"text/css\">body {background:");
			lSValue = poRecord.getFieldValue(RECORDFIELD_BACKGROUND);
			if (lSValue == null) {
				lSHtml.append("white");
			} else {
				lSHtml.append(lSValue);
			}
			lSHtml.append(";}</style></head><body>");

			lSValue = poRecord.getFieldValue(RECORDFIELD_CONTENT);
			if (lSValue == null) {
				// Records without content get a fixed placeholder page, loaded with a null base
				// URL.
				lSHtml.append("<p style=\"text-align:center\">Aucune donn&#x00e9;e disponible</p></body></html>");
				int liDataHashcode = lSHtml.toString().hashCode();
				if (ciDataHashcode != liDataHashcode) {
					coWebView.loadDataWithBaseURL(null, lSHtml.toString(), "text/html", "utf-8", null);
					ciDataHashcode = liDataHashcode;
				}
			} else {
				lSHtml.append(lSValue).append("</body></html>");

				// Only reload when the hash differs from the last load
				int liDataHashcode = lSHtml.toString().hashCode();
				if (ciDataHashcode != liDataHashcode) {

					String lSBaseUrl = poRecord.getFieldValue(RECORDFIELD_BASEURL);
					// A null or empty base-URL field falls back to the configured web context
					// value.
					if (lSBaseUrl == null || lSBaseUrl.length() == 0) {
						lSBaseUrl = DiaappApplication.getInstance().getConfigurationValue("config_web_context");
					}

					// A new client tied to the record's DAO is set before loading, so this page
					// loads with it in place.
					coWebView.setWebViewClient(new DefaultWebClient(DiaappApplication.getRegistry().getDaoById(poRecord.getId())));
					coWebView.loadDataWithBaseURL(lSBaseUrl, lSHtml.toString(), "text/html", "utf-8", null);
					ciDataHashcode = liDataHashcode;
				}
			}
		}
	}
}
