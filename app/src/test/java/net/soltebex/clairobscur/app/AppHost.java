package net.soltebex.clairobscur.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.clairobscur.R;

import stubs.diasite.DiasiteServer;

/**
 * The host's part of running the app under Robolectric: the content-server stand-in on a copy of
 * its site, at the address that the setting <code>config_bootstrap_uri</code> names, the launch of
 * the manifest's launcher activity, and the activities that the app starts, created as the system
 * would create them.
 */
public final class AppHost {
	/** How long the app gets to do what is waited for. */
	private static final long TIMEOUT_MS = 20000;

	/** The copy of the stand-in's site that is served; it keeps what the server is sent. */
	public final Path site;
	/** The activity in front. */
	public Activity activity;

	private final DiasiteServer coServer;
	private final int ciPort;

	/**
	 * Copies the stand-in's site to a temporary folder. The server is not started.
	 */
	public AppHost() throws IOException {
		site = Files.createTempDirectory("site");
		Path loSource = Paths.get("..", "stubs", "site");
		try (Stream<Path> loFiles = Files.walk(loSource)) {
			for (Path loFile : (Iterable<Path>) loFiles::iterator) {
				Path loTarget = site.resolve(loSource.relativize(loFile).toString());
				if (Files.isDirectory(loFile)) {
					Files.createDirectories(loTarget);
				} else {
					Files.copy(loFile, loTarget, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		coServer = new DiasiteServer(site);
		String lSBootstrap = RuntimeEnvironment.getApplication().getString(R.string.config_bootstrap_uri);
		ciPort = new URL(lSBootstrap.substring(lSBootstrap.indexOf(':') + 1)).getPort();
	}

	/**
	 * Starts the stand-in, launches the app and follows it to its home screen.
	 */
	public static AppHost startApp() throws Exception {
		AppHost loHost = new AppHost();
		loHost.startServer();
		loHost.launch();
		loHost.followTo(DiaappApplication.getInstance().getHomeActivityClass());
		return loHost;
	}

	public void startServer() throws IOException {
		coServer.start(ciPort);
	}

	public void stopServer() {
		coServer.stop();
	}

	/**
	 * Creates the launcher activity that the manifest declares.
	 */
	public Activity launch() throws Exception {
		return show(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/**
	 * Waits for the next activity that the app starts, and creates it.
	 */
	public Activity follow() throws Exception {
		Intent[] laoNext = new Intent[1];
		waitFor(() -> (laoNext[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return show(laoNext[0]);
	}

	/**
	 * Follows the activities that the app starts until one of the given class is in front and has
	 * done its loading.
	 */
	public Activity followTo(Class<? extends Activity> poClass) throws Exception {
		while (activity == null || activity.getClass() != poClass) {
			follow();
		}
		settle();
		return activity;
	}

	/**
	 * Creates, starts and resumes the activity of an intent, as the system does.
	 */
	public Activity show(Intent poIntent) throws Exception {
		Class<? extends Activity> loClass = Class.forName(poIntent.getComponent().getClassName()).asSubclass(Activity.class);
		activity = Robolectric.buildActivity(loClass, poIntent).setup().get();
		return activity;
	}

	/**
	 * Runs the main thread until the condition holds, while the app's background work goes on.
	 */
	public static void waitFor(BooleanSupplier poCondition) {
		long llEnd = System.currentTimeMillis() + TIMEOUT_MS;
		while (!poCondition.getAsBoolean()) {
			if (System.currentTimeMillis() > llEnd) {
				throw new AssertionError("Timed out");
			}
			step();
		}
	}

	/**
	 * Runs the main thread until no background task of the app is left.
	 */
	public static void settle() {
		ThreadPoolExecutor loPool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] laiQuiet = new int[1];
		waitFor(() -> {
			boolean lbQuiet = loPool.getActiveCount() == 0 && loPool.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle();
			laiQuiet[0] = lbQuiet ? laiQuiet[0] + 1 : 0;
			return laiQuiet[0] > 5;
		});
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(20);
		} catch (InterruptedException leInterrupted) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * @return the dialog in front, or null
	 */
	public static Dialog dialog() {
		Dialog loDialog = ShadowDialog.getLatestDialog();
		return loDialog != null && loDialog.isShowing() ? loDialog : null;
	}

	/**
	 * @return the texts shown by the activity in front, and by its dialog
	 */
	public List<String> texts() {
		List<String> loTexts = new ArrayList<String>();
		addTexts(activity.getWindow().getDecorView(), loTexts);
		if (dialog() != null) {
			addTexts(dialog().getWindow().getDecorView(), loTexts);
		}
		return loTexts;
	}

	private static void addTexts(View poView, List<String> poTexts) {
		if (!poView.isShown()) {
			return;
		}
		if (poView instanceof TextView && ((TextView) poView).getText().length() > 0) {
			poTexts.add(((TextView) poView).getText().toString());
		}
		if (poView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) poView).getChildCount(); i++) {
				addTexts(((ViewGroup) poView).getChildAt(i), poTexts);
			}
		}
	}

	/**
	 * Taps the view that shows the title, and follows to the page that it opens, loaded.
	 */
	public Activity open(String pSTitle) throws Exception {
		view(pSTitle).performClick();
		follow();
		settle();
		return activity;
	}

	/**
	 * @return the view that follows the one showing the label: a form item's editor
	 */
	public View editor(String pSLabel) {
		View loLabel = view(pSLabel);
		ViewGroup loParent = (ViewGroup) loLabel.getParent();
		return loParent.getChildAt(loParent.indexOfChild(loLabel) + 1);
	}

	/**
	 * @return the view of the activity in front that shows the text, or null
	 */
	public View view(String pSText) {
		return view(activity.getWindow().getDecorView(), pSText);
	}

	private static View view(View poView, String pSText) {
		if (poView instanceof TextView && pSText.equals(((TextView) poView).getText().toString())) {
			return poView;
		}
		for (int i = 0; poView instanceof ViewGroup && i < ((ViewGroup) poView).getChildCount(); i++) {
			View loFound = view(((ViewGroup) poView).getChildAt(i), pSText);
			if (loFound != null) {
				return loFound;
			}
		}
		return null;
	}
}
