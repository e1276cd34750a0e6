package net.soltebex.android.sensor;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.Log;

/**
 * Keeps tracking of an orientation sensor.
 */
public class OrientationTracker implements SensorEventListener, ISensorTracker {
    /**
     * Ignores unreliable values by default?
     */
    private final boolean cbIgnoreUnreliableValues;

    /**
     * Listeners to be notified of compass changes.
     */
    private final ArrayList<IFilteredOrientationListener> coListeners = new ArrayList<IFilteredOrientationListener>();

    /**
     * Sensor manager to be notified of compass changes.
     */
    private SensorManager coSensorManager;

    /**
     * Accelerator sensor to be notified of compass changes.
     */
    private Sensor coAcceleratorSensor;

    /**
     * Magnetic sensor to be notified of compass changes.
     */
    private Sensor coMagneticSensor;

    /**
     * Sensor rate - -1 until a listener sets it.
     */
    private int ciRate = -1;

    /**
     * Magnetic declination at the last known location.
     */
    private float cfDeclination;

    /**
     * Last orientation computed relative to magnetic north.
     */
    private float[] cafLastOrientation;

    /**
     * Latest raw vectors from each sensor, 3 values each. Created on the first event of that
     * sensor and cleared when the last listener leaves.
     */
    private float[] cafLastAccelerometerData;
    private float[] cafLastMagneticData;
    /**
     * 4x4 matrices. At ROTATION_0 the remapped field refers to the same array as the raw one.
     */
    private float[] cafLastRotationMatrix;
    private float[] cafLastRemappedRotationMatrix;

    /**
     * Is this tracker suspended?
     */
    private boolean cbSuspended;

    /**
     * Current display.
     */
    private Display coDisplay;

    /**
     * Only to avoid logging errors many times.
     */
    private int ciErrorsLogged;

    /**
     * Instantiates a new tracker.
     */
    public OrientationTracker() {
        // The constructor only resets state; sensors are looked up when the first listener is
        // added.
        cbSuspended = false;
        ciErrorsLogged = 0;
        // Read once per instance, so later changes to the preference do not affect this tracker.
        // Defaults to true.
        cbIgnoreUnreliableValues = DiaappApplication.getPreferences().getBoolean("device_compass_ignore_unreliable_values", true);
    }

    /**
     * Adds a listener to be notified when the orientation has changed.
     *
     * @param poListener listener to add
     */
    public void addListener(final IFilteredOrientationListener poListener) {
        // Listeners are compared by identity, so adding the same instance twice does nothing.
        for (int i = coListeners.size(); i-- > 0;) {
            if (coListeners.get(i) == poListener) {
                return;
            }
        }

        // Start registering to the sensor if first listener - let's do it after knowing that
        // the listener has not already been added
        if (coSensorManager == null) {
            // Reached only for the first listener, or again after every listener has been removed.
            coSensorManager = (SensorManager)
                    DiaappApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
            // Try to find a magnetic sensor
            final Sensor loMagneticSensor = coSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (loMagneticSensor == null) {
                Log.e("DiaAppLib", "No magnetic sensor found");
                // Without both sensors the listener is not added and nothing is registered.
                return;
            }
            // Try to find an accelerometer sensor
            final Sensor loAcceleratorSensor = coSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (loAcceleratorSensor == null) {
                Log.e("DiaAppLib", "No accelerometer sensor found");
                return;
            }

            // Declare that we found a tracker sensor
            coMagneticSensor = loMagneticSensor;
            coAcceleratorSensor = loAcceleratorSensor;
            coDisplay = ((WindowManager) DiaappApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            cafLastOrientation = new float[3];
            cafLastRotationMatrix = new float[16];
            cafLastRemappedRotationMatrix = new float[16];
            cfDeclination = 0f;

            // Get the last known location to compute the declination to magnetic north
            final LocationManager loLocationManager = (LocationManager) DiaappApplication.getInstance()
                    .getSystemService(Context.LOCATION_SERVICE);
            final Criteria loCriteria = new Criteria();
            loCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
            loCriteria.setPowerRequirement(Criteria.POWER_LOW);
            // Altitude is passed to GeomagneticField below.
            loCriteria.setAltitudeRequired(true);
            final String lSProvider = loLocationManager.getBestProvider(loCriteria, true);
            if (lSProvider != null) {
                Location loLocation = loLocationManager.getLastKnownLocation(lSProvider);
                // Falls back to the network provider's last fix when the best provider has none.
                if (loLocation == null && !LocationManager.NETWORK_PROVIDER.equals(lSProvider)) {
                    loLocation = loLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (loLocation != null) {
                    final GeomagneticField loGeoField = new GeomagneticField(
                            (float) loLocation.getLatitude(), (float) loLocation.getLongitude(),
                            (float) loLocation.getAltitude(), System.currentTimeMillis());
                    // Declination is in degrees, east positive. It stays 0 when no location is
                    // known, so headings remain relative to magnetic north.
                    cfDeclination = loGeoField.getDeclination();
                }
            }
        }

        // Add the new listener
        synchronized (coListeners) {
            coListeners.add(poListener);
        }

        // Update the rate if needed - keep the fastest requested one
        if (ciRate == -1) {
            // The first listener's rate is taken as is.
            ciRate = poListener.getRate();
        } else {
            // Rates are compared in microseconds because a listener may give either a SENSOR_DELAY
            // constant or a raw microsecond value. The rate only ever gets faster.
            final int liRequestedMicrosecondRate = getMicrosecondRate(poListener.getRate());
            final int liCurrentMicrosecondRate = getMicrosecondRate(ciRate);
            if (liRequestedMicrosecondRate < liCurrentMicrosecondRate) {
                ciRate = poListener.getRate();
            }
        }

        // Resume listener if necessary
        if (!cbSuspended && coListeners.size() == 1) {
            // The sensors are registered only when the first listener arrives. The rate chosen
            // above is used for that registration.
            resume();
        }
    }

    /**
     * Converts a SENSOR_DELAY constant to its period, e.g. SENSOR_DELAY_GAME gives 20000 µs, which
     * is 50 Hz. Other values are returned unchanged.
     */
    private int getMicrosecondRate(final int piRate) {
        int liMicrosecondRate;
        switch (piRate) {
            case SensorManager.SENSOR_DELAY_FASTEST:
                liMicrosecondRate = 0;
                break;

            case SensorManager.SENSOR_DELAY_GAME:
                liMicrosecondRate = 20000;
                break;

            case SensorManager.SENSOR_DELAY_UI:
                liMicrosecondRate = 60000;
                break;

            case SensorManager.SENSOR_DELAY_NORMAL:
                liMicrosecondRate = 200000;
                break;

            default:
                // Any other rate is already given in microseconds
                liMicrosecondRate = piRate;
                break;
        }
        return liMicrosecondRate;
    }

    /**
     * Removes a listener from being notified.
     *
     * @param poListener listener to remove
     */
    public void removeListener(final IFilteredOrientationListener poListener) {
        final boolean lbRemoved;
        final boolean lbEmpty;
        synchronized (coListeners) {
            // Removal and the emptiness check share one lock, so the result matches the list seen
            // at removal.
            lbRemoved = coListeners.remove(poListener);
            lbEmpty = coListeners.isEmpty();
        }
        if (lbRemoved && lbEmpty) {
            // Detach sensor manager listener if necessary and reference to it
            if (!cbSuspended) {
                coSensorManager.unregisterListener(this);
            }
            // Dereference some system objects
            cafLastAccelerometerData = null;
            cafLastMagneticData = null;
            cafLastRemappedRotationMatrix = null;
            cafLastRotationMatrix = null;
            coMagneticSensor = null;
            coAcceleratorSensor = null;
            coSensorManager = null;
            coDisplay = null;
            cafLastOrientation = null;
        }
    }

    /**
     * @see ISensorTracker#suspend()
     */
    public void suspend() {
        cbSuspended = true;
        // With no listeners there is no registration to undo.
        if (coSensorManager != null && !isDisabled()) { // Only null initially and after all listeners removed
            coSensorManager.unregisterListener(this);
        }
    }

    /**
     * @see ISensorTracker#resume()
     */
    public void resume() {
        cbSuspended = false;
        if (coSensorManager != null && !isDisabled()) { // Only null initially and after all listeners removed
            // Both sensors use the same rate. Each event carries the values of only one of them.
            coSensorManager.registerListener(this, coMagneticSensor, ciRate);
            coSensorManager.registerListener(this, coAcceleratorSensor, ciRate);
        }
    }

    /**
     * @see ISensorTracker#isDisabled()
     */
    public boolean isDisabled() {
        synchronized (coListeners) {
            return coListeners.isEmpty();
        }
    }

    /**
     * @see SensorEventListener#onAccuracyChanged(Sensor, int)
     */
    public void onAccuracyChanged(final Sensor poSensor, final int piAccuracy) {
        // Only logs. Whether unreliable events are dropped is decided in onSensorChanged.
        if (piAccuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            Log.w("DiaAppLib", "Unreliable values from " + ((poSensor.getType() == Sensor.TYPE_ACCELEROMETER) ? "accelerometer" : "magnetic field") + " sensor - need calibration");
        }
    }

    /**
     * @see SensorEventListener#onSensorChanged(SensorEvent)
     */
    public void onSensorChanged(final SensorEvent poEvent) {
        // Ignore unreliable values ?
        boolean lbSuccess;
        // Unreliable events are dropped only when the preference is set.
        if (poEvent.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE || !cbIgnoreUnreliableValues) {
            switch (poEvent.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    if (cafLastAccelerometerData == null) {
                        cafLastAccelerometerData = new float[3];
                    }
                    // Only the first three values are used.
                    System.arraycopy(poEvent.values, 0, cafLastAccelerometerData, 0, 3);
                    break;

                case Sensor.TYPE_MAGNETIC_FIELD:
                    if (cafLastMagneticData == null) {
                        cafLastMagneticData = new float[3];
                    }
                    System.arraycopy(poEvent.values, 0, cafLastMagneticData, 0, 3);
                    break;

                default:
                    break;
            }

            // Nothing is computed until both sensors have reported at least once.
            if (cafLastAccelerometerData != null && cafLastMagneticData != null) {
                // Get rotation matrix, with compass effect (azimuth)
                lbSuccess = SensorManager.getRotationMatrix(cafLastRotationMatrix, null, cafLastAccelerometerData, cafLastMagneticData);
                if (lbSuccess) {
                    // Then, get horizontal orientation matrix regarding screen position
                    switch (coDisplay.getRotation()) {
                        case Surface.ROTATION_90:
                            lbSuccess = SensorManager.remapCoordinateSystem(cafLastRotationMatrix,
                                    SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
                                    cafLastRemappedRotationMatrix);
                            break;

                        case Surface.ROTATION_180:
                            lbSuccess = SensorManager.remapCoordinateSystem(cafLastRotationMatrix,
                                    SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y,
                                    cafLastRemappedRotationMatrix);
                            break;

                        case Surface.ROTATION_270:
                            lbSuccess = SensorManager.remapCoordinateSystem(cafLastRotationMatrix,
                                    SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,
                                    cafLastRemappedRotationMatrix);
                            break;

                        case Surface.ROTATION_0:
                        default:
                            // Actually an optimization - the coordinate system is the correct one
                            cafLastRemappedRotationMatrix = cafLastRotationMatrix;
                            lbSuccess = true;
                            break;
                    }

                    // The counter is shared with the matrix error below, so at most 20 errors are
                    // logged in total.
                    if (!lbSuccess && ++ciErrorsLogged < 21) {
                        Log.e("DiaAppLib", "Can't remap coordinate system");
                    }

                    // Extract the orientation vector
                    SensorManager.getOrientation(cafLastRemappedRotationMatrix, cafLastOrientation);

                    // Compute the angle in degrees, corrected by the declination, within [0, 360]
                    double ldAngle = Math.toDegrees(cafLastOrientation[0]) + cfDeclination;
                    if (ldAngle >= 360) {
                        ldAngle = (ldAngle % 360);
                    } else if (ldAngle < 0) {
                        // Example: -30 gives 330. Exactly -360 gives 360, which is why the upper
                        // bound is inclusive.
                        ldAngle = 360 + (-1 * ((-1 * ldAngle) % 360));
                    }

                    // Notify listener
                    synchronized (coListeners) {
                        // Listeners are called while the lock is held. Iterating from the end
                        // means a listener that removes itself at index i does not shift the
                        // indices still to be visited.
                        for (int i = coListeners.size(); i-- > 0; ) {
                            coListeners.get(i).onOrientationChanged(this, ldAngle);
                        }
                    }
                } else if (++ciErrorsLogged < 21) {
                    Log.e("DiaAppLib", "Can't get rotation matrix");
                }
            }
        }
    }
}
