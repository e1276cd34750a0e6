package net.soltebex.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.soltebex.android.R;
import net.soltebex.android.net.AndroidURLStreamHandlerFactory;
import net.soltebex.android.registry.DiaappRegistry;
import net.soltebex.android.registry.osd.IStrictModeDescriptor;
import net.soltebex.android.util.IMenuManager;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.strictmode.IStrictMode;

/**
 * Base Application for the library's apps. onCreate fills the static accessors below, and
 * subclasses must supply createMenuManager. onCreate must run only once per process, because the
 * URL stream handler factory can be installed only once.
 */
public abstract class DiaappApplication extends Application {

    public static final String       LOG_TAG              = "DiaAppLib";

    /**
     * Assigned only after super.onCreate(). Until then getInstance() returns null, and
     * getPreferences() cannot be used.
     */
    private static DiaappApplication coApplication;

    private static DiaappRegistry    coRegistry;

    private static IMenuManager      coMenuManager;

    /**
     * Map of configured URI for concerned application
     */
    private EnumMap<EAppURI, String> coAppURIs;

    /**
     * Configured application locale
     */
    private Locale                   coConfiguredLocale;


    // ##########################################################################
    // #   ACCESSEURS GLOBAUX
    // ##########################################################################

    public static DiaappApplication getInstance() {
        return coApplication;
    }

    public static DiaappRegistry getRegistry() {
        return coRegistry;
    }

    public static IMenuManager getMenuManager() {
        return coMenuManager;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(coApplication);
    }

    // ##########################################################################
    // #   GESTION DES URI
    // ##########################################################################

    public void setAppURI(EAppURI pEURIType, String pSURI) {
        // Created lazily, so a URI that was never set falls through to the saved preference.
        if (coAppURIs == null) {
            coAppURIs = new EnumMap<EAppURI, String>(EAppURI.class);
        }

        coAppURIs.put(pEURIType, pSURI);

        SharedPreferences loPreferences = getPreferences();
        // The key uses the enum name, not its code. For example, MAIN_URI is stored under
        // "app_uri_MAIN_URI". commit() writes synchronously, so the value is saved before this
        // returns.
        loPreferences.edit().putString(IPreferenceKeys.PRIVATE_PREF_APP_URI_PREFIX + "_" + pEURIType.name(), pSURI).commit();
    }

    /**
     * Memory is checked first and the saved preference second, so URIs stored in an earlier
     * process still resolve. Returns null when neither holds a value.
     */
    public String getAppURI(EAppURI pEURIType) {

        String lSURI = null;

        if (coAppURIs != null) {
            lSURI = coAppURIs.get(pEURIType);

            if (lSURI != null) {
                return lSURI;
            }
        }

        // Preference de secours

        SharedPreferences loPreferences = getPreferences();

        lSURI = loPreferences.getString(IPreferenceKeys.PRIVATE_PREF_APP_URI_PREFIX + "_" + pEURIType.name(), null);

        return lSURI;

    }

    public Locale getConfiguredLocale() {
        return coConfiguredLocale;
    }

    public void updateConfiguredLocale() {

        coConfiguredLocale = Locale.getDefault();
    }

    // ##########################################################################
    // #   CYCLE DE VIE
    // ##########################################################################

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate() {

        // Gestion des traces
        boolean lbIsDebugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;

        if (lbIsDebugMode) {
            Log.init(this, android.util.Log.VERBOSE);

            // Active les traces de debuggage des fragments
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                FragmentManager.enableDebugLogging(true);
                LoaderManager.enableDebugLogging(true);
            } else {
                android.app.FragmentManager.enableDebugLogging(true);
                android.app.LoaderManager.enableDebugLogging(true);
            }
        } else {
            Log.init(this, android.util.Log.WARN);
        }

        // Gestion des exceptions -> LOG.wtf
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            // Captured when the handler is built, so the handler that was already installed still
            // runs after the log, and the crash ends the process as before.
            private final Thread.UncaughtExceptionHandler coDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();


            public void uncaughtException(Thread pThread, Throwable peException) {
                Log.wtf(LOG_TAG, peException);

                if (coDefaultHandler != null) {
                    coDefaultHandler.uncaughtException(pThread, peException);
                }
            }
        });

        // Mise à jour de la locale pour cette appli
        updateConfiguredLocale();

        // Activation de la registry
        coRegistry = createRegistry();

        // Debug : active les restrictions de mode
        if (lbIsDebugMode) {
            // The plugin may be absent, and strict mode is turned on only in debuggable builds.
            IStrictMode loStrictMode = coRegistry.getOSDPlugin(IStrictModeDescriptor.class);

            if (loStrictMode != null) {
                loStrictMode.enable();
            }
        }

        // The registry is created before this call and before coApplication is set. Overrides of
        // createRegistry must not use getInstance() or getPreferences().
        super.onCreate();

        // Initialisation de la ref globale d'instance de l'appli

        coApplication = this;

        // Mise en place des flags de comportement Java global
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Before Froyo, HTTP keep-alive is turned off. Later versions keep it and cap pooled
            // connections at 3.
            System.setProperty("http.keepAlive", "false");
        } else {
            System.setProperty("http.maxConnections", "3");
        }

        // Initialisation des dependances ressources spécifiques
        AndroidURLStreamHandlerFactory loFactory = AndroidURLStreamHandlerFactory.getInstance();
        loFactory.setContext(getApplicationContext());
        // The JVM accepts this factory only once and throws an Error on a second call.
        URL.setURLStreamHandlerFactory(loFactory);

        // Initialisation du gestionnaire de menu pour l'application (la registry est alors déjà accessible)
        coMenuManager = createMenuManager();

        // Initialisation Google Analytics pour le suivi d'utilisation
        String lSGAId = getString(R.string.ga_trackingId);

        // Tracking starts only when the tracking id resource is non-empty.
        if ((lSGAId != null) && (lSGAId.length() > 0)) {
            EasyTracker.getInstance().setContext(this);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {

        // The superclass method exists only from API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.onTrimMemory(level);
        }

        if (level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            // Only exactly this level clears the cache. Other levels, higher ones included, leave it as it
            // is.
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    // ##########################################################################
    // #   INITIALISATION
    // ##########################################################################

    /**
     * Reservée à l'instanciation de la Registry. Il n'est pas recommandé de changer ce comportement par défaut.
     */
    protected DiaappRegistry createRegistry() {
        return new DiaappRegistry(getApplicationContext());
    }

    // ##########################################################################
    // #   GESTION DE LA CLASSE ESSENTIELLE ACTVITY USER HOME DE L'APPLICATION
    // ##########################################################################

    /**
     * Reservée à l'activité "Home" de l'application.
     *
     * @return
     */
    public Class<? extends Activity> getHomeActivityClass() {
        // Returns null unless a subclass overrides it, so callers must handle null.
        return null;
    }

    /**
     * Reservée à l'activité "Login" de l'application.
     *
     * @return
     */
    public Class<? extends Activity> getLoginActivityClass() {
        return null;
    }

    // ##########################################################################
    // #   INFORMATION DE BUILD
    // ##########################################################################

    /**
     * Indique en interne le tag de log utilisé pour cette application.
     *
     * @return
     */
    public String getApplicationLogTag() {
        return LOG_TAG;
    }

    /**
     * Retourne l'identifiant de BUILD en fonction de la date de mise à jour du fichier de classe principal et d'un incrément
     * journalier. Si une erreur se produit en lecture, un BUILD anormal sera retourné.
     *
     * @return
     */
    public String getBuildTag() {
        // Récupère la date des classes compilées

        ZipFile loZipFile = null;

        // Format is yyyyMMdd-N, built from the time of the classes.dex entry in the APK plus the
        // daily increment. When the entry is missing or reading fails, only the suffix is
        // returned, for example "-1".
        try {
            // On prend classes.dex dans l'archive de l'application
            ApplicationInfo loInfos = getPackageManager().getApplicationInfo(getPackageName(), 0);

            loZipFile = new ZipFile(loInfos.sourceDir);

            ZipEntry loZipEntry = loZipFile.getEntry("classes.dex");

            if (loZipEntry == null) {
                return "-" + getDailyBuildIncrement();
            }

            return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(loZipEntry.getTime())) + "-"
                    + getDailyBuildIncrement();
        } catch (PackageManager.NameNotFoundException eNf) {
            return "-" + getDailyBuildIncrement();
        } catch (IOException eIo) {
            return "-" + getDailyBuildIncrement();
        } finally {
            // Close errors are ignored so they never replace the tag already returned.
            try {
                if (loZipFile != null) {
                    loZipFile.close();
                }
            } catch (IOException eIo) {
            }
        }


    }

    /**
     * Indique l'incrément journalier pour le tag de BUILD. Si l'API est mise à jour au cours d'une journée, l'incrément doit être
     * augmenter d'une valeur à chaque fois.
     *
     * @return
     */
    protected int getDailyBuildIncrement() {
        // Defaults to 1. Subclasses raise it for each extra build made on the same day.
        return 1;
    }

    // ##########################################################################
    // #   GESTION DE LA CONSTANTE DES RESSOURCES (pour les preferences)
    // ##########################################################################

    /**
     * Retourne la classe portant les constantes de ressources de l'application (R).
     *
     * @return
     */
    public Class<?> getResourceConstantsClass() {
        return R.class;
    }

    /**
     * Retourne une constante de ressources et effecte une resolution par introspection de la classe de ressources de
     * l'application.
     * <p>
     * Si l'application surcharge la methode getResourceConstantsClass(), les ressources seront chargées depuis cette classe afin
     * d'être compatible avec les extensions.
     * <p>
     * Le coût de la réflexion pour l'accès au constante peut donc être potentiellement pénalisant si la méthode est appelée
     * souvent, notament dans une rendu d'écran par les widgets. Il est preferable dans ce cas de faire charger les constantes
     * lors de l'initialisation de l'écran pour les appeler directement apr la suite.
     *
     * @param pSCategory
     * @param pSName
     * @return
     */
    public int getResourceConstant(String pSCategory, String pSName) {
        Class<?> loResourceConstantsClass = getResourceConstantsClass();

        // -1 is returned when the class or field cannot be read. Throwable is caught, so Errors
        // are also logged instead of thrown.
        int liResultCode = -1;

        try {
            // Looks up the nested class by name. For example, category "drawable" and name "icon"
            // read field icon of R$drawable.
            Class<?> loCategoryClass = Class.forName(loResourceConstantsClass.getName() + '$' + pSCategory);
            Field loConstantField = loCategoryClass.getField(pSName);

            liResultCode = loConstantField.getInt(null);
        } catch (Throwable lePb) {
            Log.e(LOG_TAG, "Can't read resource §.§.§ : §", new Object[] {loResourceConstantsClass.getName(), pSCategory, pSName, lePb.toString()});
        }

        return liResultCode;
    }

    // ##########################################################################
    // #   DATE DE MISE A JOUR
    // ##########################################################################

    /**
     * Retourne la date de dernière modification du fichier d'archive de l'application.
     *
     * @return
     */
    public Date getLastUpdateDate() {
        return new Date(new File(getApplicationInfo().sourceDir).lastModified());

    }

    // ##########################################################################
    // #   MENU MANAGERS
    // ##########################################################################

    protected abstract IMenuManager createMenuManager();

    // ##########################################################################
    // #   CONFIGURATION APPLICATIVE
    // ##########################################################################
    public String getConfigurationValue(String pSConfigurationKey) {
        // A preference with the same key overrides the string resource of that name. Returns null
        // when neither exists or the lookup fails.
        String lSValue = getPreferences().getString(pSConfigurationKey, null);

        if (lSValue != null) {
            return lSValue;
        }

        Class<?> loResClass = getResourceConstantsClass();

        if (loResClass == null) {
            return null;
        }

        try {
            Class<?> loConfigsClass = Class.forName(loResClass.getName() + "$string");
            return getResources().getString(loConfigsClass.getDeclaredField(pSConfigurationKey).getInt(null));
        } catch (Throwable lePb) {
            return null;
        }
    }

    public boolean getConfigurationBoolValue(String pSConfigurationKey) {
        SharedPreferences loPrefs = getPreferences();

        // Checked with contains() so that a saved false still overrides the resource. Without a
        // preference or resource the result is false.
        if (loPrefs.contains(pSConfigurationKey)) {
            return loPrefs.getBoolean(pSConfigurationKey, false);
        }

        Class<?> loResClass = getResourceConstantsClass();

        if (loResClass == null) {
            return false;
        }

        try {
            Class<?> loConfigsClass = Class.forName(loResClass.getName() + "$bool");
            return getResources().getBoolean(loConfigsClass.getDeclaredField(pSConfigurationKey).getInt(null));
        } catch (Throwable lePb) {
            return false;
        }
    }

    public int getConfigurationIntValue(String pSConfigurationKey) {
        SharedPreferences loPrefs = getPreferences();

        // As for booleans, a saved preference wins. Without a preference or resource the result is
        // 0.
        if (loPrefs.contains(pSConfigurationKey)) {
            return loPrefs.getInt(pSConfigurationKey, 0);
        }

        Class<?> loResClass = getResourceConstantsClass();

        if (loResClass == null) {
            return 0;
        }

        try {
            Class<?> loConfigsClass = Class.forName(loResClass.getName() + "$integer");
            return getResources().getInteger(loConfigsClass.getDeclaredField(pSConfigurationKey).getInt(null));
        } catch (Throwable lePb) {
            return 0;
        }
    }

}
