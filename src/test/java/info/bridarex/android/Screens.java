package info.bridarex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Plays the host's part in the tests: starts screens and runs the main looper. */
final class Screens {
    private Screens() {
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, with time for Glide's threads, until the activity starts another. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(20);
            Thread.sleep(10);
        }
        return null;
    }

    /** Runs the main looper until Glide has handed the image over. */
    static Drawable image(ImageView view) throws InterruptedException {
        for (int i = 0; i < 1000 && view.getDrawable() == null; i++) {
            idle(0);
            Thread.sleep(10);
        }
        return view.getDrawable();
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static SplashActivity startApp() {
        Context app = RuntimeEnvironment.getApplication();
        return start(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Gives the Firestore stand-in the remote config. */
    static void remoteConfig(String json) throws Exception {
        File file = File.createTempFile("firestore", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firestore.data", file.getPath());
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }
}
