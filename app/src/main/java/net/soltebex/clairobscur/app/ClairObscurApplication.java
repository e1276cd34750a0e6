/*
 * Fills in the overridable hooks of DiaappApplication for this app: a menu manager, the home and
 * login activity classes, the log tag and the generated resource class.
 */
package net.soltebex.clairobscur.app;

import android.app.Activity;
import android.os.Build;

import net.soltebex.android.app.DefaultUserCredentialsActivity;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.IMenuManager;
import net.soltebex.android.util.Toolkit;
import net.soltebex.clairobscur.R;
import net.soltebex.clairobscur.util.MenuManager;

/**
 * Point d'entrée de l'application Clair Obscur.
 */
public class ClairObscurApplication extends DiaappApplication {

    /**
     * Tag returned by getApplicationLogTag.
     */
    public static final String LOG_TAG = "ClairObscur";

    /**
     * Each call builds a new MenuManager instance.
     */
    @Override
    protected IMenuManager createMenuManager() {
        return new MenuManager();
    }

    @Override
    public Class<? extends Activity> getHomeActivityClass() {
        // API 11 and later use MainActivity. Older versions use MainActivityV4, which reports no
        // action bar.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? MainActivity.class : MainActivityV4.class;
    }

    @Override
    public Class<? extends Activity> getLoginActivityClass() {
        // The login screen is whatever Toolkit.resolveActivityClass returns for
        // DefaultUserCredentialsActivity, passed back unchanged.
        return Toolkit.resolveActivityClass(DefaultUserCredentialsActivity.class);
    }

    @Override
    public String getApplicationLogTag() {
        return LOG_TAG;
    }

    @Override
    public Class<?> getResourceConstantsClass() {
        // Hands back this app's own generated R class, so resource constants come from this
        // package.
        return R.class;
    }

}
