/*
 * Starts the app at SplashActivity under Robolectric and checks which screen the splash opens
 * next. The choice is driven by the remote offer config that each test passes to
 * Screens.remoteConfig. The "firestore.data" property is cleared after every test, so no config
 * reaches the next one.
 */
package info.bridarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import info.bridarex.android.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The %s becomes the value of "show-oto-on-app-starts", so a case can test either a JSON
     * boolean or a string.
     */
    private static final String OFFER = "{\"magic_ball_config\": [{\"show-oto-on-app-starts\": %s,"
            + " \"promotionImage\": \"src/main/res/drawable-nodpi/hands_ipad.png\","
            + " \"regularPrice\": \"9.99\", \"discountedPrice\": \"4.99\", \"hideAdsPrice\": \"1.99\"}]}";

    @After
    public void clearConfig() {
        System.clearProperty("firestore.data");
    }

    @Test
    public void appStartsWithSplashImage() throws Exception {
        SplashActivity splash = Screens.startApp();
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.instance);
        assertNotNull(Screens.image(splash.findViewById(R.id.ivSplash)));
    }

    @Test
    public void offerShownBeforeOpensMainAfterThreeAndAHalfSeconds() throws Exception {
        // With the offer marked as already shown, an enabled offer still sends the splash to
        // MainActivity.
        PreferenceUtils.INSTANCE.setIsOTOShownToPref(RuntimeEnvironment.getApplication(), true);
        Screens.remoteConfig(String.format(OFFER, "true"));
        SplashActivity splash = Screens.startApp();
        Screens.image(splash.findViewById(R.id.ivSplash));
        // Nothing has started by 3400 ms, but MainActivity has by 3600 ms, so the splash delay
        // lies between the two.
        Screens.idle(3400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Screens.idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void remoteConfigRoutesTheSplash() throws Exception {
        // Of these cases, true as a boolean or as the string "TRUE" leads to the offer. False, a
        // missing key, an empty collection, and text that is not JSON, which fails the query, all
        // lead to MainActivity.
        String[][] cases = {
                {String.format(OFFER, "true"), OTOActivity.class.getName()},
                {String.format(OFFER, "\"TRUE\""), OTOActivity.class.getName()},
                {String.format(OFFER, "false"), MainActivity.class.getName()},
                {"{\"magic_ball_config\": [{\"promotionImage\": \"x.png\"}]}", MainActivity.class.getName()},
                {"{\"magic_ball_config\": []}", MainActivity.class.getName()},
                {"not json", MainActivity.class.getName()},
        };
        for (String[] c : cases) {
            Screens.remoteConfig(c[0]);
            Intent next = Screens.nextStarted(Screens.startApp());
            assertEquals(c[0], c[1], next.getComponent().getClassName());
        }
        // With no property set, every collection is empty, which also leads to MainActivity.
        System.clearProperty("firestore.data");
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(Screens.startApp()).getComponent().getClassName());
    }
}
