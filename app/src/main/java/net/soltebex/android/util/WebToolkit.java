/*
 * Supports app web views in three ways. Link clicks are routed through a remote record DAO: links
 * it resolves load in the WebView, and the rest go to another app through an ACTION_VIEW intent.
 * JavaScript is allowed from a configuration flag, a list of allowed server patterns and the
 * record's own host. The user agent string is built from the OS name, the Android release, the
 * default locale and the build display.
 */
package net.soltebex.android.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.entities.RemoteRecord;

public final class WebToolkit
{
    public static class RemoteRecordDAOWebViewClient extends WebViewClient
    {
        private IRemoteRecordDao coDAO;

        public RemoteRecordDAOWebViewClient(IRemoteRecordDao poDAO)
        {
            this.coDAO = poDAO;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Toast.makeText(DiaappApplication.getInstance(), description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView poView, String pSUrl)
        {
            // The DAO resolves the clicked link against the page shown now, and only a null result
            // is acted on. Returning false lets the WebView load pSUrl itself.
            final String lSURLToLoad = this.coDAO.resolveWebURL(poView.getUrl(), pSUrl);

            if ( lSURLToLoad == null )
            {
                Intent loIntent = new Intent(Intent.ACTION_VIEW);

                loIntent.setData(Uri.parse(pSUrl));

                try
                {
                    // A missing handler only shows a toast. Returning true in both cases stops the
                    // WebView from loading the link.
                    poView.getContext().startActivity(loIntent);
                }
                catch ( ActivityNotFoundException poException )
                {
                    Toast.makeText(poView.getContext(), R.string.error_link_not_viewable, Toast.LENGTH_SHORT).show();
                }

                return true;
            }

            return false;
        };
    }

    public static boolean isJavascriptAllowed(String pSShownURL, RemoteRecord poRecord)
    {
        final DiaappApplication loInstance = DiaappApplication.getInstance();
        final boolean lbJSServerPolicy = loInstance.getConfigurationBoolValue("config_web_js_server_policy");

        try
        {
            // With the server policy flag off, JavaScript is allowed for every URL.
            if ( lbJSServerPolicy == true )
            {
                final URL loURL = new URL(pSShownURL);
                final String lSHost = loURL.getHost();
                String[] laSServers = loInstance.getResources().getStringArray(R.array.allowed_web_js_server);

                // Each entry is a regular expression that must match the whole host. If none
                // matches, the host must equal the host of the record's URL exactly.
                for ( int i = laSServers.length; i-- > 0; )
                {
                    if ( lSHost.matches(laSServers[i]) == true )
                    {
                        return true;
                    }
                }

                return lSHost.equals(poRecord.getId().toURL().getHost());
            }

            return true;
        }
        catch ( MalformedURLException e )
        {
            // JavaScript is denied if either URL fails to parse. This can happen only when the
            // policy flag is on, because no URL is parsed otherwise.
            return false;
        }
    }

    public static String getUserAgent()
    {
        final Locale loLocale = Locale.getDefault();

        // Locale.US keeps the lowercasing free of the default locale's case rules, so French in
        // France gives "fr-fr". An empty country gives "fr-".
        return "DiaApp/1.2 (" + System.getProperty("os.name") + "; U; Android " + Build.VERSION.RELEASE + "; " + loLocale.getLanguage().toLowerCase(Locale.US) + "-"
                + loLocale.getCountry().toLowerCase(Locale.US) + "; " + Build.DISPLAY + ")";
    }

    private WebToolkit()
    {}
}
