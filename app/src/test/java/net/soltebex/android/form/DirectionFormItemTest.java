/*
 * Drives the direction editor of the report form with simulated sensors. A magnetic field sensor
 * and an accelerometer are registered before the app starts, and one event from each is fed to the
 * listeners. The test checks the compass's north orientation, then taps near the compass's right
 * edge. It submits the form after giving a GPS fix and reads the sent heading from the fields file
 * the server received.
 */
package net.soltebex.android.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.dravevia.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.view.DirectionEditorView;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The direction item of the site's report form: the compass follows the device's magnetic and
 * accelerometer sensors, and the direction the user taps is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectionFormItemTest {

	@Test
	public void theSensorsTurnTheCompassAndTheChosenDirectionIsSent() throws Exception {
		ShadowSensorManager loSensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor loMagnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor loAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Both sensors are added before `startApp`, so they are present when the form opens.
		loSensors.addSensor(loMagnetic);
		loSensors.addSensor(loAccelerometer);
		AppHost loHost = AppHost.startApp();
		Activity loForm = loHost.open("Signaler un lieu");
		DirectionEditorView loCompass = (DirectionEditorView) loHost.editor("Direction");

		// Lying flat, the magnetic north along the device's right side: the device points west.
		loSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(loAccelerometer)
			.setValues(new float[] {0f, 0f, 9.81f}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		// A single reading of each sensor is enough here; accuracy is set high on both.
		loSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(loMagnetic)
			.setValues(new float[] {30f, 0f, -40f}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		// Idles the main looper so that any compass update posted from the events is applied
		// before the check.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// 270 degrees, within 0.01, is west, as the reading above gives.
		assertEquals(270f, loCompass.getNorthOrientation(), 0.01f);

		long llNow = SystemClock.uptimeMillis();
		// A point 5 pixels inside the right edge at half height lies due east of the compass
		// centre.
		float lfX = loCompass.getWidth() - 5;
		float lfY = loCompass.getHeight() / 2f;
		// Down and up at the same point and time make a tap, not a drag.
		loCompass.dispatchTouchEvent(MotionEvent.obtain(llNow, llNow, MotionEvent.ACTION_DOWN, lfX, lfY, 0));
		loCompass.dispatchTouchEvent(MotionEvent.obtain(llNow, llNow, MotionEvent.ACTION_UP, lfX, lfY, 0));
		// The form also holds the geocoord item, which refuses to submit without a GPS fix, so one
		// is given first.
		GeoCoordFormItemTest.fix(45.764, 4.8357, 170);
		loForm.findViewById(R.id.actionid_formsubmit).performClick();
		AppHost.settle();
		// The server keeps each received form's fields as JSON under `_received/forms`, by the
		// form's path.
		JSONObject loSent = new JSONObject(Files.readString(loHost.site.resolve("_received/forms/app/mobileroots/home/report/1/fields.json")));
		assertEquals("5", loSent.getString("heading")); // EAST, the fifth direction
		loHost.stopServer();
	}
}
