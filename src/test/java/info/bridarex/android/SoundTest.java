/*
 * Drives MainActivity's sound settings dialog under Robolectric. Its switch sets the volume held
 * in Sounder's companion, stores it under "Volume", swaps the sound button's icon and, while off,
 * disables the voice choice. The stored mute must come back after a simulated restart.
 */
package info.bridarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Switch;

import info.bridarex.android.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // The volume lives in Sounder's companion, which outlives any activity, so setting it back
        // to 1 imitates a fresh process.
        Sounder.Companion.setVolume(1f);
        Preferences.INSTANCE.putFloat(app, Preferences.INSTANCE.getIS_FIRST_RUN(), 0f);
    }

    /**
     * getLatestDialog gives the last dialog shown, so it must be read right after the click opens
     * the settings.
     */
    private static Dialog openSoundSettings(MainActivity main) {
        main.findViewById(R.id.soundButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private int soundIcon(MainActivity main) {
        // Compares icons by the drawable resource that the button's image was loaded from.
        return shadowOf(((ImageButton) main.findViewById(R.id.soundButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void soundSwitchMutesAndVoiceTypeIsStored() {
        MainActivity main = Screens.start(MainActivity.class, new Intent(app, MainActivity.class));
        Dialog settings = openSoundSettings(main);
        Switch sound = settings.findViewById(R.id.switchSound);
        RadioButton womanVoice = settings.findViewById(R.id.radioButton2);
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        assertEquals(0f, Sounder.Companion.getVolume(), 0f);
        // The fallback of 1 means this 0 must have been written by the switch; the check after
        // re-enabling uses a fallback of 0 for the same reason.
        assertEquals(0f, Preferences.INSTANCE.getFloat(app, "Volume", 1f), 0f);
        assertEquals(R.drawable.soundoff, soundIcon(main));
        assertFalse(womanVoice.isEnabled());
        sound.setChecked(true);
        assertEquals(1f, Preferences.INSTANCE.getFloat(app, "Volume", 0f), 0f);
        assertEquals(R.drawable.soundon, soundIcon(main));
        womanVoice.setChecked(true);
        assertEquals(1, Preferences.INSTANCE.getInteger(app, "VoiceType", 0));
    }

    @Test
    public void muteSurvivesARestart() {
        MainActivity main = Screens.start(MainActivity.class, new Intent(app, MainActivity.class));
        ((Switch) openSoundSettings(main).findViewById(R.id.switchSound)).setChecked(false);
        // Resets the volume in memory but keeps Preferences, so the 0 read after the restart must
        // come from the stored "Volume".
        newProcess();
        main = Screens.start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals(0f, Sounder.Companion.getVolume(), 0f);
        assertEquals(R.drawable.soundoff, soundIcon(main));
        assertFalse(((Switch) openSoundSettings(main).findViewById(R.id.switchSound)).isChecked());
    }
}
