package net.soltebex.clairobscur.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
	/** The stand-in last started. */
	private static DiasiteServer soRunning;
	private final Map<Activity, ActivityController<? extends Activity>> coControllers = new HashMap<Activity, ActivityController<? extends Activity>>();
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
		// The stand-in of a test that failed before stopping it still holds the port
		if (soRunning != null) {
			soRunning.stop();
		}
		coServer.start(ciPort);
		soRunning = coServer;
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
		ActivityController<? extends Activity> loController = Robolectric.buildActivity(loClass, poIntent).create();
		// As on a device, an activity that finishes in onCreate is neither started nor resumed
		if (!loController.get().isFinishing()) {
			loController.start().postCreate(null).resume().visible().topActivityResumed(true);
		}
		coControllers.put(loController.get(), loController);
		activity = loController.get();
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
	 * Taps what shows the text in the dialog in front, else in the activity in front: the row of a
	 * list, or the view that takes clicks.
	 */
	public void tap(String pSText) {
		View loView = dialog() == null ? null : view(dialog().getWindow().getDecorView(), TextView.class, pSText);
		if (loView == null) {
			loView = view(TextView.class, pSText);
		}
		if (loView == null) {
			throw new AssertionError("Nothing shows " + pSText);
		}
		for (View loRow = loView; loRow.getParent() instanceof View; loRow = (View) loRow.getParent()) {
			if (loRow.getParent() instanceof AdapterView) {
				AdapterView<?> loList = (AdapterView<?>) loRow.getParent();
				int liPosition = loList.getPositionForView(loRow);
				loList.performItemClick(loRow, liPosition, loList.getItemIdAtPosition(liPosition));
				return;
			}
		}
		while (!loView.isClickable()) {
			loView = (View) loView.getParent();
		}
		loView.performClick();
	}

	/**
	 * Taps what shows the text, and follows the activity that it starts until it has done its
	 * loading.
	 */
	public Activity open(String pSText) throws Exception {
		tap(pSText);
		follow();
		settle();
		return activity;
	}

	/**
	 * Takes the activity in front to the background and back to the front, as when the user leaves
	 * it for another screen and comes back to it. Its saved state is parcelled, as the system does.
	 */
	public void comeBack() {
		Bundle loState = new Bundle();
		coControllers.get(activity).pause().stop().saveInstanceState(loState).restart().start().resume();
		Parcel.obtain().writeBundle(loState);
		settle();
	}

	/**
	 * Creates the activity in front again, as a turn of the device does.
	 */
	public Activity turn() {
		ActivityController<? extends Activity> loController = coControllers.remove(activity);
		activity = loController.recreate().get();
		coControllers.put(activity, loController);
		settle();
		return activity;
	}

	/**
	 * Changes the first occurrence of a text in a file of the served site, and moves the file's
	 * date on by a second at least, so that its Last-Modified tells the change.
	 * 
	 * @return the file's date before the change
	 */
	public FileTime change(String pSPath, String pSFrom, String pSTo) throws IOException {
		Path loFile = site.resolve(pSPath);
		FileTime loDate = Files.getLastModifiedTime(loFile);
		String lSText = new String(Files.readAllBytes(loFile), StandardCharsets.UTF_8);
		int liPos = lSText.indexOf(pSFrom);
		if (liPos == -1) {
			throw new AssertionError(pSPath + " holds no " + pSFrom);
		}
		Files.write(loFile, (lSText.substring(0, liPos) + pSTo + lSText.substring(liPos + pSFrom.length())).getBytes(StandardCharsets.UTF_8));
		Files.setLastModifiedTime(loFile, FileTime.fromMillis(Math.max(System.currentTimeMillis(), (loDate.toMillis() / 1000 + 1) * 1000)));
		return loDate;
	}

	/**
	 * @return the first shown view of the class in the activity in front, or null
	 */
	public <T extends View> T view(Class<T> poClass) {
		return view(activity.getWindow().getDecorView(), poClass, null);
	}

	/**
	 * @return the first shown text view of the class that shows the text in the activity in front,
	 *         or null
	 */
	public <T extends TextView> T view(Class<T> poClass, String pSText) {
		return view(activity.getWindow().getDecorView(), poClass, pSText);
	}

	private static <T extends View> T view(View poView, Class<T> poClass, String pSText) {
		if (!poView.isShown()) {
			return null;
		}
		if (poClass.isInstance(poView) && (pSText == null || pSText.equals(((TextView) poView).getText().toString()))) {
			return poClass.cast(poView);
		}
		for (int i = 0; poView instanceof ViewGroup && i < ((ViewGroup) poView).getChildCount(); i++) {
			T loFound = view(((ViewGroup) poView).getChildAt(i), poClass, pSText);
			if (loFound != null) {
				return loFound;
			}
		}
		return null;
	}

	/**
	 * @return the options menu of the front activity, as its window last prepared it
	 */
	public Menu menu() throws Exception {
		Method loPanel = activity.getWindow().getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
		loPanel.setAccessible(true);
		Object loState = loPanel.invoke(activity.getWindow(), Window.FEATURE_OPTIONS_PANEL, false);
		Field loMenu = loState.getClass().getDeclaredField("menu");
		loMenu.setAccessible(true);
		return (Menu) loMenu.get(loState);
	}

	/**
	 * @return the visible view of the activity in front that shows the text, or null
	 */
	public View view(String pSText) {
		return view(TextView.class, pSText);
	}

	/**
	 * Waits for the next service that the app starts, runs it as the system does and waits for it
	 * to stop itself.
	 */
	public static Service runService() throws Exception {
		Intent[] laoNext = new Intent[1];
		waitFor(() -> (laoNext[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		Class<? extends Service> loClass = Class.forName(laoNext[0].getComponent().getClassName()).asSubclass(Service.class);
		Service loService = Robolectric.buildService(loClass, laoNext[0]).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(loService).isStoppedBySelf());
		return loService;
	}

	/**
	 * @return the view that follows the one showing the label: a form item's editor
	 */
	public View editor(String pSLabel) {
		View loLabel = view(pSLabel);
		ViewGroup loParent = (ViewGroup) loLabel.getParent();
		return loParent.getChildAt(loParent.indexOfChild(loLabel) + 1);
	}
}
