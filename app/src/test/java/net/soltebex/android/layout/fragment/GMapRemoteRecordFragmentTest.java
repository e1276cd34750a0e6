package net.soltebex.android.layout.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import net.soltebex.android.app.RemoteRecordActivity;
import net.soltebex.android.diaappmap.R;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The map list page (site page <code>places</code>, opened from the home screen's icons): one
 * marker per item, the camera set by the list id's fragment, the info window that opens its item,
 * and the map type chosen in the menu, kept when the page is left.
 */
@RunWith(RobolectricTestRunner.class)
public class GMapRemoteRecordFragmentTest {
	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	@Test
	public void eachItemIsAMarkerAtItsLocation() throws Exception {
		AppHost loHost = coHost = AppHost.startApp();
		List<Marker> loMarkers = open(loHost, loHost.activity, "Carte").getMarkers();

		assertEquals(2, loMarkers.size());
		Marker loMarker = marker(loMarkers, "Atelier Pénombre");
		assertEquals(45.7676, loMarker.getPosition().latitude, 0);
		assertEquals(4.8344, loMarker.getPosition().longitude, 0);
		assertEquals("Encadrement et dorure", loMarker.getSnippet());
		assertEquals(45.7580, marker(loMarkers, "Boulangerie Lumière").getPosition().latitude, 0);
	}

	@Test
	public void theCameraFollowsTheFragmentOfTheListId() throws Exception {
		AppHost loHost = coHost = AppHost.startApp();
		Activity loHome = loHost.activity;

		// #extent: centred on the markers, zoomed in from the world view
		GoogleMap loMap = open(loHost, loHome, "Carte");
		LatLng loTarget = loMap.getCameraPosition().target;
		assertEquals((4.8320 + 4.8344) / 2, loTarget.longitude, 1e-9);
		assertEquals((45.7580 + 45.7676) / 2, loTarget.latitude, 1e-3);
		assertTrue(loMap.getCameraPosition().zoom > 10);
		// #pos_<lon>;<lat>
		loTarget = open(loHost, loHome, "Autour de Bellecour").getCameraPosition().target;
		assertEquals(45.7578, loTarget.latitude, 0);
		assertEquals(4.8320, loTarget.longitude, 0);
		// #id_<uri>: on that item's marker
		loMap = open(loHost, loHome, "La boulangerie");
		assertEquals(marker(loMap.getMarkers(), "Boulangerie Lumière").getPosition(), loMap.getCameraPosition().target);
	}

	@Test
	public void theInfoWindowShowsTheItemAndItsTapOpensIt() throws Exception {
		AppHost loHost = coHost = AppHost.startApp();
		marker(open(loHost, loHost.activity, "Carte").getMarkers(), "Atelier Pénombre").showInfoWindow();

		assertTrue(loHost.texts().containsAll(List.of("Atelier Pénombre", "2024-01-10 09:00:00", "Marie", "Encadrement et dorure")));
		MapView loMapView = (MapView) loHost.activity.findViewById(R.id.mapview);
		loMapView.getChildAt(loMapView.getChildCount() - 1).performClick();
		// the item's own page is started (not followed: the map test checks only that it opens)
		Intent loIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RemoteRecordActivity.class.getName(), loIntent.getComponent().getClassName());
		assertEquals("annsoc", loIntent.getStringExtra("net.soltebex.android:extra_layout_id"));
		assertEquals("mobileroots/home/companies/1", ((IIdentifier) loIntent.getParcelableExtra("net.soltebex.android:extra_record_id")).getId());
	}

	/**
	 * A phone wide enough for the map type spinner to sit in the action bar.
	 */
	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void theMapTypeChosenInTheMenuIsAppliedAndKept() throws Exception {
		AppHost loHost = coHost = AppHost.startApp();
		Activity loHome = loHost.activity;
		find(loHome.getWindow().getDecorView(), "Carte").performClick();
		ActivityController<RemoteRecordActivity> loPage = Robolectric.buildActivity(RemoteRecordActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		AppHost.settle();
		GoogleMap loMap = ((MapView) loPage.get().findViewById(R.id.mapview)).getMap();

		loPage.get().findViewById(R.id.actionid_mylocation).performClick();
		assertTrue(loMap.isMyLocationEnabled());
		// "Satellite" picked in the action bar's map type spinner
		spinner(loPage.get().getWindow().getDecorView()).setSelection(1);
		AppHost.settle();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, loMap.getMapType());
		// back to the home screen, and the map again
		loPage.get().onBackPressed();
		loPage.pause().stop().destroy();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, open(loHost, loHome, "Carte").getMapType());
		assertEquals(1, spinner(loHost.activity.getWindow().getDecorView()).getSelectedItemPosition());
	}

	/**
	 * Taps the home screen's icon of that title and returns the map of the page it opens.
	 */
	private static GoogleMap open(AppHost poHost, Activity poHome, String pSIcon) throws Exception {
		find(poHome.getWindow().getDecorView(), pSIcon).performClick();
		poHost.follow();
		AppHost.settle();
		return ((MapView) poHost.activity.findViewById(R.id.mapview)).getMap();
	}

	private static Marker marker(List<Marker> poMarkers, String pSTitle) {
		return poMarkers.stream().filter(m -> pSTitle.equals(m.getTitle())).findFirst().get();
	}

	private static Spinner spinner(View poView) {
		return (Spinner) find(poView, null);
	}

	/**
	 * @return the first view of that text, or with a null text the first spinner
	 */
	private static View find(View poView, String pSText) {
		if (pSText == null ? poView instanceof Spinner : poView instanceof TextView && pSText.equals(((TextView) poView).getText().toString())) {
			return poView;
		}
		if (poView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) poView).getChildCount(); i++) {
				View loFound = find(((ViewGroup) poView).getChildAt(i), pSText);
				if (loFound != null) {
					return loFound;
				}
			}
		}
		return null;
	}
}
