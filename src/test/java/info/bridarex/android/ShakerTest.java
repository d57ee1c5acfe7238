/*
 * Checks under Robolectric that Shaker's threshold follows the stored "AccelP" sensitivity, from
 * 21 at level 0 down to 8 at level 6. It also checks that a shake counts only on the second sample
 * beyond that threshold, and that samples exactly at it count none.
 */
package info.bridarex.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Sensor;

import info.bridarex.android.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** Sends samples 110 ms apart by the wall clock, which Shaker reads; returns the shakes detected. */
    private int[] shake(Shaker shaker, int[] detected, float... xs) throws InterruptedException {
        int[] afterEach = new int[xs.length];
        for (int i = 0; i < xs.length; i++) {
            Thread.sleep(110);
            shaker.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {xs[i], 0f, 0f}).build());
            // Records the count after each sample, which shows which sample set off the shake.
            afterEach[i] = detected[0];
        }
        return afterEach;
    }

    @Test
    public void thresholdFollowsSensitivityAndNeedsTwoSamples() throws Exception {
        int[] thresholds = {21, 19, 16, 14, 12, 10, 8};
        for (int sensitivity = 0; sensitivity <= 6; sensitivity++) {
            Preferences.INSTANCE.putInteger(app, "AccelP", sensitivity);
            float limit = thresholds[sensitivity];
            int[] detected = {0};
            // The filtered linear acceleration of 0, +v, -v is 0, 0.9 v, 0.99 v.
            int[] above = shake(new Shaker(app, () -> detected[0]++), detected, 0f, limit * 1.2f, -limit * 1.2f);
            assertEquals("sensitivity " + sensitivity, 0, above[1]);
            assertEquals("sensitivity " + sensitivity, 1, above[2]);
            detected[0] = 0;
            // With v equal to the limit, 0.9 v and 0.99 v both stay under it, so no shake is
            // counted.
            int[] below = shake(new Shaker(app, () -> detected[0]++), detected, 0f, limit, -limit);
            assertEquals("sensitivity " + sensitivity, 0, below[2]);
        }
    }
}
