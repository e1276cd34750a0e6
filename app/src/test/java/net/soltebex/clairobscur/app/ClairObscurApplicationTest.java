/*
 * Robolectric tests that the application named by the manifest is ClairObscurApplication and that
 * its registry holds the descriptors built into the app. The first test finds descriptor classes
 * in the compiled class folder and instantiates them by reflection. It checks each plain
 * descriptor by name, and each OS-dependent one by the plugin the registry picked. The second test
 * creates every activity listed in the manifest with an intent whose record points at a port with
 * no server.
 */
package net.soltebex.clairobscur.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.entities.id.Identifier;
import net.soltebex.android.registry.DiaappRegistry;
import net.soltebex.android.registry.IOSDependantPluginDescriptor;
import net.soltebex.android.registry.layout.IPageLayoutDescriptor;
import net.soltebex.android.util.plugin.IPluginDescriptor;
import net.soltebex.clairobscur.registry.layout.IconsListPageLayoutDescriptor;

/**
 * The application that the manifest names starts with its plug-in registry, and every activity of
 * the manifest can be created.
 */
@RunWith(RobolectricTestRunner.class)
public class ClairObscurApplicationTest {

	/**
	 * Raw Class keys let the category found by reflection go straight into the registry's typed
	 * lookups.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void startsWithEveryDescriptorOfTheRegistryPackages() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ClairObscurApplication);
		DiaappRegistry loRegistry = DiaappApplication.getRegistry();
		// Every concrete descriptor class compiled under a registry package, in each of its categories
		Map<Class, IOSDependantPluginDescriptor<?>> loBestOSD = new HashMap<>();
		// Resolved against the working directory, so the test relies on the build having compiled
		// the app's classes there.
		Path loClasses = Paths.get("target", "classes");
		try (Stream<Path> loFiles = Files.walk(loClasses)) {
			for (Path loFile : (Iterable<Path>) loFiles::iterator) {
				// For example, net/x/registry/FooDescriptor.class becomes
				// net.x.registry.FooDescriptor.class, which the filter below keeps.
				String lSName = loClasses.relativize(loFile).toString().replace(File.separatorChar, '.');
				if (!lSName.contains(".registry.") || !lSName.endsWith("Descriptor.class")) {
					continue;
				}
				// Drops the six characters of ".class" to get the binary class name.
				Class<?> loClass = Class.forName(lSName.substring(0, lSName.length() - 6));
				// Interfaces and abstract classes cannot be instantiated, so only concrete
				// descriptors go on.
				if (loClass.isInterface() || Modifier.isAbstract(loClass.getModifiers())) {
					continue;
				}
				// Each descriptor needs a no-argument constructor, which is made accessible in
				// case it is private; without one, the test fails with an exception.
				Constructor<?> loConstructor = loClass.getDeclaredConstructor();
				loConstructor.setAccessible(true);
				IPluginDescriptor<?> loDescriptor = (IPluginDescriptor<?>) loConstructor.newInstance();
				// getInterfaces gives only the interfaces a class declares itself, so the
				// superclass chain is walked to collect inherited categories too.
				for (Class<?> loType = loClass; loType != null; loType = loType.getSuperclass()) {
					for (Class loCategory : loType.getInterfaces()) {
						// A category is an interface in a subpackage of
						// net.soltebex.android.registry; interfaces of the registry package itself
						// are skipped.
						if (!loCategory.getName().startsWith("net.soltebex.android.registry.")
								|| loCategory.getPackage() == DiaappRegistry.class.getPackage()) {
							continue;
						}
						if (loDescriptor instanceof IOSDependantPluginDescriptor) {
							// One of a category is kept: the one for the highest API level that the device has
							IOSDependantPluginDescriptor<?> loOSD = (IOSDependantPluginDescriptor<?>) loDescriptor;
							IOSDependantPluginDescriptor<?> loBest = loBestOSD.get(loCategory);
							// With SDK_INT 28 and candidates of minimum 14, 21 and 30: 30 is
							// excluded, 14 is kept first, and then 21 replaces it.
							if (loOSD.getMinAndroidVersion() <= Build.VERSION.SDK_INT
									&& (loBest == null || loBest.getMinAndroidVersion() < loOSD.getMinAndroidVersion())) {
								loBestOSD.put(loCategory, loOSD);
							}
						} else {
							assertNotNull(lSName, loRegistry.getDescriptorByName(loCategory, loDescriptor.getName()));
						}
					}
				}
			}
		}
		// Exactly two OS-dependent categories must turn up.
		assertEquals(2, loBestOSD.size());
		for (Map.Entry<Class, IOSDependantPluginDescriptor<?>> loEntry : loBestOSD.entrySet()) {
			// The registry's plugin for the category must be an instance of exactly the class
			// named by the kept descriptor.
			assertEquals(loEntry.getValue().getPluginClass(), loRegistry.getOSDPlugin(loEntry.getKey()).getClass());
		}
		// The app's icons list goes before the library's one, of the same name
		assertEquals(IconsListPageLayoutDescriptor.class,
				loRegistry.getDescriptorByName(IPageLayoutDescriptor.class, "iconslist").getClass());
	}

	@Test
	public void createsEveryActivityOfTheManifest() throws Exception {
		int liPort;
		// Binding to port 0 takes a free port, and closing the socket leaves nothing listening
		// there, so record loads fail to connect.
		try (ServerSocket loSocket = new ServerSocket(0)) {
			liPort = loSocket.getLocalPort();
		}
		ActivityInfo[] laoActivities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo loActivity : laoActivities) {
			// A page of the home layout, whose record is at a port where nothing listens
			Intent loIntent = new Intent()
					.putExtra("net.soltebex.android:extra_layout_id", "iconslist")
					.putExtra("net.soltebex.android:extra_record_id", (Parcelable) Identifier.parseURI("diasite:http://localhost:" + liPort + "/mobileroots/home"));
			// setup drives each activity through create, start and resume, so any crash in those
			// steps fails the test.
			Robolectric.buildActivity(Class.forName(loActivity.name).asSubclass(Activity.class), loIntent).setup();
		}
	}
}
