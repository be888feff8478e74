/*
 * Feeds ShakeDetector accelerometer readings given in multiples of g and counts calls to the
 * listener. One test checks the shake threshold and that readings made before setListener are not
 * reported. The other checks that a listener which throws under Facebook's crash shield runs once
 * and then leaves the detector silent.
 */
package shake;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.facebook.FacebookSdk;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private static SensorEvent reading(float gX, float gY, float gZ) {
        float g = SensorManager.GRAVITY_EARTH;
        // Each value is scaled by GRAVITY_EARTH so the arguments read as g, and the sensor type
        // marks the event as an accelerometer reading.
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{gX * g, gY * g, gZ * g}).build();
    }

    @Test
    public void shakeAbove2_3gReachesTheListener() {
        int[] shakes = {0};
        ShakeDetector detector = new ShakeDetector();
        detector.onSensorChanged(reading(3f, 0f, 0f));
        detector.setListener(() -> shakes[0]++);
        detector.onSensorChanged(reading(0f, 0f, 1f));
        // Magnitude sqrt(4 + 1) ≈ 2.24g, just under 2.3g, so there is no shake.
        detector.onSensorChanged(reading(2f, 1f, 0f));
        assertEquals(0, shakes[0]);
        // sqrt(4 + 1.44) ≈ 2.33g, just over 2.3g, so the listener runs once.
        detector.onSensorChanged(reading(2f, 1.2f, 0f));
        assertEquals(1, shakes[0]);
    }

    @Test
    public void aCrashingListenerDisablesTheDetector() {
        // The Facebook SDK turns its crash shield on once started.
        FacebookSdk.setApplicationId("1234");
        FacebookSdk.setClientToken("client-token");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        CrashShieldHandler.enable();
        int[] shakes = {0};
        ShakeDetector detector = new ShakeDetector();
        detector.setListener(() -> {
            shakes[0]++;
            throw new IllegalStateException("listener failed");
        });
        detector.onSensorChanged(reading(3f, 0f, 0f));
        // The second reading is a shake too, but the count stays 1 because the shielded crash
        // disabled the detector.
        detector.onSensorChanged(reading(3f, 0f, 0f));
        assertEquals(1, shakes[0]);
        // Resets the shield's global state so it does not carry into later tests.
        CrashShieldHandler.reset();
    }
}
