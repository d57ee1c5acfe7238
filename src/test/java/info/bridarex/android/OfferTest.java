/*
 * Robolectric tests of OTOActivity, the one-time offer that the splash opens when the remote
 * config named by the firestore.data property offers it. openOffer sets that property, starts the
 * app and waits for the splash to start the offer. The tests check that prices from the intent
 * extras appear with "$" added, that the checkbox decides which SKU is bought, that "pay later"
 * and an owned bundle both mark the offer as shown and go to MainActivity, and that missing or
 * empty extras close the screen. clearStore resets the property and the owned SKUs after every
 * test.
 */
package info.bridarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import info.bridarex.android.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void clearStore() {
        // Without this, later tests in the same JVM would still read the offer config.
        System.clearProperty("firestore.data");
        BillingClient.setOwnedForTest();
    }

    /** The offer as the splash opens it from the README's example remote config. */
    private OTOActivity openOffer() throws Exception {
        System.setProperty("firestore.data", "stubs/firestore-offer.json");
        // nextStarted returns the intent the splash starts once it has read the config; that
        // intent carries the offer's extras.
        return Screens.start(OTOActivity.class, Screens.nextStarted(Screens.startApp()));
    }

    @Test
    public void offerShowsPricesAndBuysTheCheckedProduct() throws Exception {
        OTOActivity offer = openOffer();
        assertEquals("4.99", offer.getIntent().getStringExtra("INTENT_EXTRA_DISCOUNT_PRICE"));
        assertEquals("1.99", offer.getIntent().getStringExtra("INTENT_EXTRA_HIDE_ADS_PRICE"));
        // The regular price comes from the config as "9.99" and is shown with "$" added.
        assertEquals("9.99$", ((TextView) offer.findViewById(R.id.tvRegularPrice)).getText().toString());
        assertEquals("4.99$", ((TextView) offer.findViewById(R.id.tvDiscountPrice)).getText().toString());
        assertEquals("1.99$", ((TextView) offer.findViewById(R.id.tvHideAdsPrice)).getText().toString());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.clContent).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.progressBar).getVisibility());
        // Screens.image waits for the promotion image to be loaded into the view.
        assertNotNull(Screens.image(offer.findViewById(R.id.ivPromotion)));

        // The checkbox starts checked, so Buy asks for the bundle SKU that includes ad removal.
        offer.findViewById(R.id.btnBuy).performClick();
        assertTrue(Screens.logged("Purchase flow for unlock_ebook_remove_ads_discount: not paid"));
        ImageView check = offer.findViewById(R.id.ivCheck);
        // Unchecking drops ad removal, so Buy then asks for unlock_ebook_discount; checking again
        // restores the checked drawable.
        check.performClick();
        assertEquals(R.drawable.ic_unchecked, shadowOf(check.getDrawable()).getCreatedFromResId());
        offer.findViewById(R.id.btnBuy).performClick();
        assertTrue(Screens.logged("Purchase flow for unlock_ebook_discount: not paid"));
        check.performClick();
        assertEquals(R.drawable.ic_checked, shadowOf(check.getDrawable()).getCreatedFromResId());
        // A purchase flow that is not paid records nothing and leaves the offer open.
        assertFalse(PreferenceUtils.INSTANCE.getIsUnlockAllFromPref(app));
        assertFalse(offer.isFinishing());
    }

    @Test
    public void payLaterRecordsTheOfferAndOpensMain() throws Exception {
        OTOActivity offer = openOffer();
        offer.findViewById(R.id.ivPayLater).performClick();
        assertTrue(PreferenceUtils.INSTANCE.getIsOTOShownFromPref(app));
        // Pay later records the offer as shown before it hands over to MainActivity and finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offer.isFinishing());
    }

    @Test
    public void missingExtrasCloseTheOffer() {
        // An intent with no extras closes the offer at once.
        assertTrue(Screens.start(OTOActivity.class, new Intent(app, OTOActivity.class)).isFinishing());
        // Every other extra is present; an empty hide-ads price alone is enough to close it.
        Intent noPrice = new Intent(app, OTOActivity.class)
                .putExtra("INTENT_EXTRA_PROMOTION_IMAGE", "a.png").putExtra("INTENT_EXTRA_REGULAR_PRICE", "9.99")
                .putExtra("INTENT_EXTRA_DISCOUNT_PRICE", "4.99").putExtra("INTENT_EXTRA_HIDE_ADS_PRICE", "");
        assertTrue(Screens.start(OTOActivity.class, noPrice).isFinishing());
    }

    @Test
    public void ownedPurchaseIsRecordedAndOpensMain() throws Exception {
        // When the bundle is already owned, opening the offer records unlock-all and offer-shown,
        // then moves on to MainActivity without waiting for a tap.
        BillingClient.setOwnedForTest("unlock_ebook_remove_ads_discount");
        OTOActivity offer = openOffer();
        assertTrue(PreferenceUtils.INSTANCE.getIsUnlockAllFromPref(app));
        assertTrue(PreferenceUtils.INSTANCE.getIsOTOShownFromPref(app));
        assertEquals(MainActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offer.isFinishing());
    }
}
