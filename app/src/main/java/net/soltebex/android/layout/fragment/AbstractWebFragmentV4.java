package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.soltebex.android.diaapplayouts.R;

/**
 * <br>
 * The abstract web fragment class<br>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public abstract class AbstractWebFragmentV4 extends RemoteRecordFragmentV4 {

	/**
	 * The current WebView<br>
	 */
	protected WebView coWebView;

	// //////
	// Lifecycle management

	// //////
	// Lifecycle management / Initialization
	@Override
	public void onCreate(Bundle poSavedInstanceState) {
		super.onCreate(poSavedInstanceState);
		setRetainInstance(true);
	}

	/**
	 * <br>
	 * Creates the WebView if needed, points it at this fragment's activity, puts it in place of the R.id.webview placeholder of the given root view and
	 * restores its saved state.<br>
	 * <p>
	 * WebView or WebViewClient or whatever is configured in the child classes.
	 * </p>
	 */
	protected final void setupWebView(View poRootView, Bundle poSavedState) {

		if (null == coWebView) {
			coWebView = createWebViewInstance();
		}
		// A WebView kept across a turn of the device works in the new activity from now on.
		((MutableContextWrapper) coWebView.getContext()).setBaseContext(getActivity());
		final WebChromeClient loWebChromeClient = new AbstractWebFragment.DefaultWebChromeClient();
		coWebView.setWebChromeClient(loWebChromeClient);
		coWebView.setDownloadListener(new AbstractWebFragment.DefaultDownloadListener(getActivity(), coWebView, loWebChromeClient));

		final View loWebViewPlaceHolder = poRootView.findViewById(R.id.webview);
		final ViewGroup loParent = (ViewGroup) loWebViewPlaceHolder.getParent();
		final ViewGroup.LayoutParams loLayoutParams = loWebViewPlaceHolder.getLayoutParams();
		final int liIndex = loParent.indexOfChild(loWebViewPlaceHolder);
		loParent.removeViewAt(liIndex);
		coWebView.setLayoutParams(loLayoutParams);
		coWebView.setId(R.id.webview);
		loParent.addView(coWebView, liIndex);

		if (null != poSavedState) {
			coWebView.restoreState(poSavedState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle poOutState) {
		super.onSaveInstanceState(poOutState);
		if (null != coWebView) {
			coWebView.saveState(poOutState);
		}
	}

	// //////
	// Lifecycle management / Destruction
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detach the retained WebView from the destroyed layout
		if (null != coWebView) {
			final ViewGroup loParent = (ViewGroup) coWebView.getParent();
			loParent.removeView(coWebView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		coWebView = null;
	}

	// //////
	// Back button management
	@Override
	public boolean onBackPressed() {
		boolean lbReturn;
		if (coWebView != null && coWebView.canGoBack()) {
			coWebView.goBack();
			lbReturn = true;
		} else {
			lbReturn = false;
		}
		return lbReturn;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if (null != coWebView) {
			coWebView.freeMemory(); // Ask the WebView to free memory
		}
	}

	/**
	 * <br>
	 * The WebView can be another sub-class than WebView. It is made on a MutableContextWrapper,
	 * which setupWebView points at the fragment's current activity.<br>
	 */
	protected abstract WebView createWebViewInstance();
}
