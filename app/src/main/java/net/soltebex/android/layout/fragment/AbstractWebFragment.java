/*
 * Hosts one WebView that is kept for the fragment's whole life, including across configuration
 * changes. Subclasses supply the WebView through createWebViewInstance and call setupWebView with
 * their inflated root view and saved state. onCreate retains the instance, setupWebView builds or
 * reuses the WebView and swaps it into the layout, onDestroyView detaches it, and onDestroy
 * releases it. Files the page offers for download are fetched on a background thread into the
 * public Downloads directory, report progress through the chrome client to the
 * R.id.layout_progress bar, and are then opened with ACTION_VIEW.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.SessionToken;
import net.soltebex.android.util.Toolkit;
import net.soltebex.android.util.WebToolkit;

/**
 * <br>
 * The abstract web fragment class<br>
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractWebFragment extends RemoteRecordFragment {

	// //////
	// Downloads the file into the public download directory, then opens it
	static class DefaultDownloadListener implements DownloadListener {

		/**
		 * Must be an Activity: showError and the progress updates cast it, and the viewer is
		 * started from it.
		 */
		private final Context coContext;

		/**
		 * Same WebView and chrome client that setupWebView installs, so download progress drives
		 * the same bar as page loading.
		 */
		final WebView coWebView;

		final WebChromeClient coWebChromeClient;

		DefaultDownloadListener(Context poContext, WebView poWebView, WebChromeClient poWebChromeClient) {
			coContext = poContext;
			coWebView = poWebView;
			coWebChromeClient = poWebChromeClient;
		}

		/**
		 * Each download gets a new thread so the network and file work stay off the UI thread;
		 * user agent and content disposition are ignored.
		 */
		@Override
		public void onDownloadStart(final String pSUrl, String pSUserAgent, String pSContentDisposition, final String pSMimetype, final long plContentLength) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					download(pSUrl, pSMimetype, plContentLength);
				}
			}).start();
		}

		/**
		 * Called from the download thread, so the toast is posted to the activity's UI thread.
		 */
		private void showError() {
			((Activity) coContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(coContext, R.string.error_link_not_viewable, Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Picks a target file, streams the URL into it with progress updates, then hands it to a
		 * viewer; any URL or IO error shows one toast and skips the viewer.
		 */
		private void download(String pSUrl, String pSMimetype, long plContentLength) {
			// Download
			final File loDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			// If the directory still cannot be made, opening the output stream below fails with an
			// IOException, which ends in the error toast.
			if (!loDownloadDir.exists()) {
				loDownloadDir.mkdirs();
			}

			final File loTargetFile;
			URLConnection loConnection = null;
			InputStream loInput = null;
			OutputStream loOutput = null;
			try {
				// Built first so a malformed URL fails before any file name work or connection.
				final URL loURL = new URL(pSUrl);

				// Filename extraction
				final File loTargetFile_tmp;
				final int liLastSlashPos = pSUrl.lastIndexOf('/');
				final String lSFileName;
				if (liLastSlashPos == -1) {
					lSFileName = pSUrl;
				} else {
					lSFileName = pSUrl.substring(liLastSlashPos + 1);
				}
				loTargetFile_tmp = new File(loDownloadDir, lSFileName);

				// A file of that name whose length equals the announced content length counts as
				// the same download and is written over; with an unknown length (-1) only a file
				// of that exact length would match.
				if (!loTargetFile_tmp.exists() || loTargetFile_tmp.length() == plContentLength) {
					// Target file does not exist or already downloaded
					loTargetFile = loTargetFile_tmp;
				} else {
					// Target file exists with another size: need to find a new filename
					int liPosDot_suffix = lSFileName.indexOf('.');
					// The suffix goes before the first dot, so "report.tar.gz" becomes
					// "report-1.tar.gz", then "report-2.tar.gz" and so on.
					if (liPosDot_suffix == -1) {
						// No extension: the suffix goes at the end of the name
						liPosDot_suffix = lSFileName.length();
					}
					File loTargetFile_suffix_tmp = null;
					File loTargetFile_suffix = null;
					// Counts up from 1 and stops only when a suffixed name is free or holds a file
					// of the expected length.
					for (int i = 1; null == loTargetFile_suffix; i++) {
						loTargetFile_suffix_tmp = new File(loDownloadDir, new StringBuilder(lSFileName.substring(0, liPosDot_suffix)).append("-")
								.append(i).append(lSFileName.substring(liPosDot_suffix)).toString());
						if (!loTargetFile_suffix_tmp.exists() || loTargetFile_suffix_tmp.length() == plContentLength) {
							loTargetFile_suffix = loTargetFile_suffix_tmp;
						}
					}
					loTargetFile = loTargetFile_suffix;
				}

				loConnection = loURL.openConnection();

				// HTTPS connections use the toolkit's hostname verifier instead of the
				// connection's default.
				if (loConnection instanceof HttpsURLConnection) {
					((HttpsURLConnection) loConnection).setHostnameVerifier(Toolkit.getDefaultHostnameVerifier());
				}

				loConnection.setUseCaches(false);
				loConnection.setDoOutput(false);
				loConnection.setRequestProperty("User-Agent", WebToolkit.getUserAgent());
				// Sends the language of the application's current locale, e.g. "fr".
				loConnection.setRequestProperty("Accept-Language", DiaappApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
				loConnection.setConnectTimeout(coContext.getResources().getInteger(R.integer.connect_timeout));
				loConnection.setReadTimeout(coContext.getResources().getInteger(R.integer.read_timeout));
				// If SessionToken holds a session id for this URL, it is sent as the DIASESSID
				// cookie so the request carries that session.
				if (loConnection instanceof HttpURLConnection) {
					final String lSSessionId_tmp = SessionToken.getSessionId(loURL);
					if (null != lSSessionId_tmp) {
						final StringBuilder lSB = new StringBuilder("DIASESSID=");
						lSB.append(lSSessionId_tmp);
						loConnection.setRequestProperty("Cookie", lSB.toString()); // TODO Use constant !
					}
				}

				// The request happens here; timeouts and HTTP error responses surface as
				// IOException and end in the error toast.
				loInput = loConnection.getInputStream();
				loOutput = new BufferedOutputStream(new FileOutputStream(loTargetFile), Toolkit.IO_BUFFER_SIZE);
				final byte[] laData = new byte[Toolkit.IO_BUFFER_SIZE];
				int liCount;
				int liTotal = 0;
				while ((liCount = loInput.read(laData)) != -1) {
					loOutput.write(laData, 0, liCount);
					liTotal += liCount;
					// With an unknown length (0 or less) bytes are still written but no progress
					// is reported.
					if (plContentLength <= 0) {
						continue;
					}
					// Percent of the announced length, e.g. 512 of 2048 bytes gives 25; one UI
					// post is made per buffer read.
					final int liPercent = (int) (((float) liTotal) / ((float) plContentLength) * 100);
					((Activity) coContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							coWebChromeClient.onProgressChanged(coWebView, liPercent);
						}
					});
				}
				loOutput.flush();

			} catch (final MalformedURLException poE) {
				// Returning skips the viewer; the finally block still closes the streams and
				// disconnects.
				showError();
				return;
			} catch (final IOException poE) {
				showError();
				return;
			} finally {
				// Output is closed first so buffered bytes reach the file and the handle is freed
				// even after a failed read.
				if (null != loOutput) {
					try {
						loOutput.close();
					} catch (final IOException poE) {
						// Nothing to do
					}
				}
				if (null != loInput) {
					try {
						loInput.close();
					} catch (final IOException poE) {
						// Nothing to do
					}
				}
				if (loConnection instanceof HttpURLConnection) {
					((HttpURLConnection) loConnection).disconnect();
				}
			}

			// View
			final Intent loIntent = new Intent(Intent.ACTION_VIEW);
			// The viewer gets a file URI and the server's mime type; if no app handles that pair,
			// the same error toast is shown.
			loIntent.setDataAndType(Uri.fromFile(loTargetFile), pSMimetype);
			try {
				coContext.startActivity(loIntent);
			} catch (final ActivityNotFoundException poE) {
				showError();
			}
		}
	}

	/**
	 * @return the activity the WebView works in: the base of the MutableContextWrapper it is made on
	 */
	static Activity activityOf(WebView poView) {
		// Requires that createWebViewInstance built the WebView on a MutableContextWrapper and
		// that setupWebView gave it an Activity base; otherwise the casts throw
		// ClassCastException.
		return (Activity) ((MutableContextWrapper) poView.getContext()).getBaseContext();
	}

	/**
	 * Shows the R.id.layout_progress bar while a page loads and hides it when loading ends; the
	 * activity's layout may lack the bar, hence the null checks.
	 */
	static class DefaultWebClient extends WebToolkit.RemoteRecordDAOWebViewClient {

		DefaultWebClient(IRemoteRecordDao poDAO) {
			super(poDAO);
		}

		@Override
		public void onPageStarted(WebView poView, String pSUrl, Bitmap poFavicon) {
			final ProgressBar loProgressBar = (ProgressBar) activityOf(poView).findViewById(R.id.layout_progress);
			if (null != loProgressBar) {
				loProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView poView, String pSUrl) {
			final ProgressBar loProgressBar = (ProgressBar) activityOf(poView).findViewById(R.id.layout_progress);
			if (null != loProgressBar) {
				loProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Feeds both page-load and download progress into the same R.id.layout_progress bar of the
	 * WebView's current activity.
	 */
	static class DefaultWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView poView, int piNewProgress) {
			final Activity loActivity = activityOf(poView);
			if (null != loActivity) {
				final ProgressBar loProgress = (ProgressBar) loActivity.findViewById(R.id.layout_progress);
				if (null != loProgress) {
					loProgress.setProgress(piNewProgress);
				}
			}
		}
	}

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
		// The retained instance keeps coWebView across configuration changes, so setupWebView
		// reuses the same WebView and its loaded page.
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

		// Only the first setup creates a WebView; later calls reattach the retained one.
		if (null == coWebView) {
			coWebView = createWebViewInstance();
		}
		// A WebView kept across a turn of the device works in the new activity from now on.
		((MutableContextWrapper) coWebView.getContext()).setBaseContext(getActivity());
		// A fresh chrome client is shared with the download listener, whose progress updates go
		// through it to the bar.
		final WebChromeClient loWebChromeClient = new DefaultWebChromeClient();
		coWebView.setWebChromeClient(loWebChromeClient);
		coWebView.setDownloadListener(new DefaultDownloadListener(getActivity(), coWebView, loWebChromeClient));

		// The placeholder is replaced at the same child index with its layout params and id, so
		// the layout and later findViewById(R.id.webview) calls find the WebView where the
		// placeholder was.
		final View loWebViewPlaceHolder = poRootView.findViewById(R.id.webview);
		final ViewGroup loParent = (ViewGroup) loWebViewPlaceHolder.getParent();
		final ViewGroup.LayoutParams loLayoutParams = loWebViewPlaceHolder.getLayoutParams();
		final int liIndex = loParent.indexOfChild(loWebViewPlaceHolder);
		loParent.removeViewAt(liIndex);
		coWebView.setLayoutParams(loLayoutParams);
		coWebView.setId(R.id.webview);
		loParent.addView(coWebView, liIndex);

		// Without a saved bundle the WebView keeps what it already shows, or stays empty if it was
		// just created.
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
			// A View can have only one parent, so without this removal the next setupWebView's
			// addView would throw IllegalStateException.
			final ViewGroup loParent = (ViewGroup) coWebView.getParent();
			loParent.removeView(coWebView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only here, when the retained fragment really ends, is the WebView released.
		coWebView = null;
	}

	// //////
	// Back button management
	@Override
	public boolean onBackPressed() {
		boolean lbReturn;
		// True means the WebView used the press to go to its previous page; false lets the caller
		// handle it.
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
