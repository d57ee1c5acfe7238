/*
 * Robolectric tests of the shake-to-answer flow and its voice resources. The first test adds an
 * accelerometer, selects voice type 1, and collects every byte written to an AudioTrack. It pulls
 * the GL renderer out of the OpenGlView and drives it by hand with a GL10 proxy, sends three
 * opposing readings to make a shake, then draws frames until audio appears. It expects vibration,
 * a ring whose colour matches the answer, and audio equal to that answer's voice file without its
 * header. The second test checks that every answer from 2 to 22 has both an "s" and a "k" raw
 * voice.
 */
package info.bridarex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;

import info.bridarex.android.GLView.OpenGlView;
import info.bridarex.android.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    @Test
    public void shakeShowsAnswerWithVoiceAndRing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Voice type 1 selects the "k" recordings, as the expected name s + answer + "k" shows.
        Preferences.INSTANCE.putInteger(app, "VoiceType", 1);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OpenGlView glView = activity.findViewById(R.id.visualizer);
        Field field = OpenGlView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        // The renderer field is private, so reflection is the only way to reach it and draw frames
        // by hand.
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(glView);
        // Every GL10 call goes to a handler that does nothing, so the renderer runs without a real
        // GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> null);
        renderer.onSurfaceCreated(gl, new EGLConfig() { });
        renderer.onSurfaceChanged(gl, 300, 300);

        // The answer is read before the shake; the ring and voice checks compare against this
        // value.
        int answer = Answer.INSTANCE.getAnswer();
        Thread.sleep(2200); // Shaker times samples by the wall clock

        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {i % 2 == 0 ? 30f : -30f, 0f, 9.8f}).build());
            Thread.sleep(120);
        }
        assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        ImageView ring = activity.findViewById(R.id.ringview);
        // The ring stays hidden during the shake and appears only after frames are drawn.
        assertEquals(View.INVISIBLE, ring.getVisibility());

        // Stops once any audio is written, after at most 80 frames.
        for (int frame = 0; frame < 80 && played.size() == 0; frame++) {
            waitForGlThread(glView);
            renderer.onDrawFrame(gl);
            Screens.idle(100);
        }
        assertEquals(View.VISIBLE, ring.getVisibility());
        // Bands by answer: 2–5 aqua, 6–10 blue, 11–16 green, 17–22 red; for example, 12 gives
        // green.
        int ringId = answer <= 5 ? R.drawable.mask_aqua1024 : answer <= 10 ? R.drawable.mask_blue1024
                : answer <= 16 ? R.drawable.mask_green1024 : R.drawable.mask_red1024;
        assertEquals(ringId, shadowOf(ring.getDrawable()).getCreatedFromResId());
        assertArrayEquals(voiceWithoutHeader(app, "s" + answer + "k"), played.toByteArray());
    }

    /**
     * Queues a countdown on the GL thread and waits up to 5 s, so events queued earlier have run
     * before the next frame.
     */
    private static void waitForGlThread(OpenGlView glView) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        glView.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void everyAnswerHasBothVoices() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int answer = 2; answer <= 22; answer++) {
            for (String voiceType : new String[] {"s", "k"}) {
                String name = "s" + answer + voiceType;
                // The answer range matches Answer's 2 to 22.
                assertTrue(name, activity.getResourceId(name, "raw", activity.getPackageName()) > 0);
            }
        }
    }

    private static byte[] voiceWithoutHeader(Context context, String name) throws Exception {
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(id)) {
            byte[] all = in.readAllBytes();
            // 44 bytes is the standard PCM WAV header, which the AudioTrack never receives.
            return Arrays.copyOfRange(all, 44, all.length);
        }
    }
}
