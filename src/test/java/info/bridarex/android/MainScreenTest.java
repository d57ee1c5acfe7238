/*
 * Robolectric tests of MainActivity's main screen: the first-run help and alerts, sharing, the
 * info dialog's buttons, the e-book lock, the remove-ads purchase, the recording of owned
 * purchases, and how often interstitials show. Each test builds the screen through startMain and
 * the Screens helpers, clicks views, and runs the main looper with Screens.idle so posted work
 * such as the next dialog can happen before it is checked. install makes the package manager
 * resolve chosen intents, which decides which share and email paths open. After each test,
 * clearStore calls setOwnedForTest with no SKUs, so no test inherits another's owned purchases.
 */
package info.bridarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import info.bridarex.android.utils.PreferenceUtils;
import info.bridarex.android.utils.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application; preferences written through it are the ones the activity reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void clearStore() {
        // An empty argument list is the "nothing owned" state that the tests start from, as the
        // lock and banner checks rely on.
        BillingClient.setOwnedForTest();
    }

    /**
     * Pass true to get the first-run help and alerts; false marks the first run as done before the
     * screen starts.
     */
    private MainActivity startMain(boolean firstRun) {
        if (!firstRun) {
            // firstRunShowsHelpThenBothAlertsOnce asserts that 0 is left here once the first run
            // is finished, so writing 0 makes the screen skip the help and alerts.
            Preferences.INSTANCE.putFloat(app, Preferences.INSTANCE.getIS_FIRST_RUN(), 0f);
        }
        return Screens.start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /**
     * Registers a ResolveInfo for the given intent in Robolectric's package manager, so queries
     * for that intent find an app of that package, with the activity name packageName + ".Main".
     */
    private static void install(String packageName, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        // Several calls for the same intent add several apps; the share test builds up its
        // candidates this way.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Order on a first run: help dialog, then the "shake harder" alert, then the "woman voice"
     * alert, whose neutral button ends the first run; a second start opens no dialog.
     */
    @Test
    public void firstRunShowsHelpThenBothAlertsOnce() {
        MainActivity main = startMain(true);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelperView.MyDialog);
        help.dismiss();
        // Runs posted main-looper work so the alert that follows the dismissed dialog is shown
        // before it is read.
        Screens.idle(0);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) first.findViewById(R.id.message)).getText().toString().contains("shake harder"));
        first.dismiss();
        Screens.idle(0);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) second.findViewById(R.id.message)).getText().toString().contains("woman voice"));
        // The neutral button of this second alert is the step that stores IS_FIRST_RUN as 0.
        second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.idle(0);
        assertEquals(0f, Preferences.INSTANCE.getFloat(app, Preferences.INSTANCE.getIS_FIRST_RUN(), 1f), 0f);

        Screens.start(MainActivity.class, new Intent(app, MainActivity.class));
        // The latest dialog is still the old alert, which proves the second start opened nothing.
        assertSame(second, ShadowDialog.getLatestDialog());
        main.findViewById(R.id.helpButton).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof HelperView.MyDialog);
        again.dismiss();
        Screens.idle(0);
        // Help opened from the button brings no alerts after it is dismissed.
        assertSame(again, ShadowDialog.getLatestDialog());
        // A HelperView built with a message shows that text in textView1.
        HelperView withMessage = new HelperView(main, "Ask again", false, 0);
        assertEquals("Ask again", ((TextView) withMessage.getDialog().findViewById(R.id.textView1)).getText().toString());
    }

    /**
     * Share falls back in steps: no email client gives a toast, one email client gives a chooser
     * around an email intent, and a listed app gives a chooser around a text intent for that app.
     */
    @Test
    public void shareOffersListedAppsElseEmailElseToast() {
        MainActivity main = startMain(false);
        // com.example.notes handles text/plain sends, yet the toast shows it is not one of the
        // apps the share offers.
        install("com.example.notes", new Intent(Intent.ACTION_SEND).setType("text/plain"));
        main.findViewById(R.id.shareButton).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());

        install("com.example.mail", new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        main.findViewById(R.id.shareButton).performClick();
        // The started activity is a chooser; EXTRA_INTENT carries the email intent inside it,
        // aimed at the one mail package.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("com.example.mail", email.getPackage());

        // Once com.twitter.android is installed, the share prefers it over the email path.
        install("com.twitter.android", new Intent(Intent.ACTION_SEND).setType("text/plain"));
        main.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent twitter = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", twitter.getPackage());
        assertTrue(twitter.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey! Check this fun app!"));
    }

    /**
     * Each button is pressed on a freshly opened info dialog.
     */
    @Test
    public void infoDialogButtons() {
        MainActivity main = startMain(false);
        main.findViewById(R.id.infoButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.getRate).performClick();
        // With no store app resolvable, rating only shows this toast.
        assertEquals("There are no play market installed.", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.infoButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.getPrivacyPolicy).performClick();
        assertEquals("http://answers-app.example/PrivacyPolicy.html",
                shadowOf(main).getNextStartedActivity().getDataString());

        install("com.example.mail", new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        main.findViewById(R.id.infoButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.getSupport).performClick();
        // As with sharing, support mail goes through a chooser whose inner intent holds the
        // address.
        Intent support = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@sample-app.example", support.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        main.findViewById(R.id.infoButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.getInvite).performClick();
        Intent invite = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check it out!", invite.getStringExtra(Intent.EXTRA_SUBJECT));

        main.findViewById(R.id.infoButton).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.getAccel).performClick();
        // Choosing getAccel closes the info dialog before the seek-bar alert opens.
        assertFalse(info.isShowing());
        AlertDialog accel = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) accel.findViewById(R.id.seekBarPrefSeekBar)).setProgress(6);
        accel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        // AccelP is read with default 3, so 6 proves the confirmed seek-bar progress was saved.
        assertEquals(6, Preferences.INSTANCE.getInteger(app, "AccelP", 3));
        main.findViewById(R.id.infoButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.getAccel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        // Confirming an untouched bar keeps 6, so the dialog does not reset the stored value.
        assertEquals(6, Preferences.INSTANCE.getInteger(app, "AccelP", 3));

        main.findViewById(R.id.infoButton).performClick();
        info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.getChancel).performClick();
        // getChancel only closes the dialog.
        assertFalse(info.isShowing());
    }

    /**
     * The PdfRenderer shadows let PDFViewerActivity render the asset under Robolectric.
     */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void eBookBuysWhenNotOwnedAndOpensWhenOwned() {
        MainActivity main = startMain(false);
        // The lock shows while unlock_ebook is not owned.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivLock).getVisibility());
        main.findViewById(R.id.flEBook).performClick();
        // When the e-book is not owned, the tap starts the unlock_ebook purchase flow, which the
        // billing client logs as not paid.
        assertTrue(Screens.logged("Purchase flow for unlock_ebook: not paid"));
        // With no active network, the next tap only toasts msg_no_internet and starts no screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.flEBook).performClick();
        assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Only after unlock_ebook is owned and the screen is rebuilt does the lock hide and the
        // tap open the viewer.
        BillingClient.setOwnedForTest("unlock_ebook");
        main = startMain(false);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ivLock).getVisibility());
        main.findViewById(R.id.flEBook).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), next.getComponent().getClassName());
        PDFViewerActivity eBook = Screens.start(PDFViewerActivity.class, next);
        // Two page views: ShadowPdfRenderer counts the asset's page objects, and the viewer adds
        // one ImageView per page.
        assertEquals(2, ((ViewGroup) eBook.findViewById(R.id.llPages)).getChildCount());
    }

    /**
     * When mb_remove_ads is not owned, the info dialog shows removeAds, and its tap starts that
     * SKU's purchase flow.
     */
    @Test
    public void removeAdsStartsItsPurchaseFlow() {
        MainActivity main = startMain(false);
        main.findViewById(R.id.infoButton).performClick();
        View removeAds = ShadowDialog.getLatestDialog().findViewById(R.id.removeAds);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        assertTrue(Screens.logged("Purchase flow for mb_remove_ads: not paid"));
    }

    /**
     * Owned purchases reach the preferences two ways: through the query when the screen starts,
     * and through onPurchasesUpdated.
     */
    @Test
    public void purchasesFromQueryAndUpdateAreRecorded() {
        // Owning these four SKUs sets all three preference flags, hides the lock and removes the
        // banner.
        BillingClient.setOwnedForTest("unlock_ebook_remove_ads_discount", "unlock_ebook_discount", "mb_remove_ads", "unlock_ebook");
        MainActivity main = startMain(false);
        assertTrue(PreferenceUtils.INSTANCE.getIsUnlockAllFromPref(app));
        assertTrue(PreferenceUtils.INSTANCE.getIsUnlockEBookRegularFromPref(app));
        assertTrue(PreferenceUtils.INSTANCE.getIsRemoveAdsRegularFromPref(app));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adsBanner).getVisibility());
        // A second client with main as listener, used only to read the purchase list back.
        BillingClient client = BillingClient.newBuilder(app).setListener(main).build();
        for (Purchase purchase : client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            // Every owned purchase is acknowledged by the time the screen has started; the SKU
            // names any that fails.
            assertTrue(purchase.getSku(), purchase.isAcknowledged());
        }

        BillingClient.setOwnedForTest();
        main = startMain(false);
        // With nothing owned, a new start clears the remove-ads flag and shows the banner again.
        assertFalse(PreferenceUtils.INSTANCE.getIsRemoveAdsRegularFromPref(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adsBanner).getVisibility());
        BillingClient.setOwnedForTest("mb_remove_ads");
        // The one-slot array lets the anonymous listener hand its result out; onPurchasesUpdated
        // reads it straight after startConnection.
        BillingResult[] ok = new BillingResult[1];
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                ok[0] = billingResult;
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Feeding the update directly sets the flag and hides the banner on the running screen
        // without a restart.
        main.onPurchasesUpdated(ok[0], client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
        assertTrue(PreferenceUtils.INSTANCE.getIsRemoveAdsRegularFromPref(app));
        assertEquals(View.GONE, main.findViewById(R.id.adsBanner).getVisibility());
    }

    /**
     * Interstitials follow a counter: none is shown after the first two answers, one is shown
     * after the third, and the counter goes back to 0.
     */
    @Test
    public void everyThirdAnswerShowsAnInterstitialUnlessAdsRemoved() {
        MainActivity main = startMain(false);
        for (int answer = 1; answer <= 3; answer++) {
            assertFalse(Screens.logged("onInterstitialAdShowSucceeded"));
            main.answerShown();
            // Two seconds of looper time let the ad's posted callbacks run and log.
            Screens.idle(2000);
        }
        assertTrue(Screens.logged("onInterstitialAdShowSucceeded"));
        assertEquals(0, Preferences.INSTANCE.getInteger(app, Preferences.INSTANCE.getADS_CURRENT_COUNTER(), -1));

        // Clearing the log keeps the first half's success line from satisfying the assertFalse
        // below.
        ShadowLog.clear();
        BillingClient.setOwnedForTest("mb_remove_ads");
        main = startMain(false);
        // Six answers would be two interstitials, but owning mb_remove_ads suppresses them all.
        for (int answer = 1; answer <= 6; answer++) {
            main.answerShown();
            Screens.idle(2000);
        }
        assertFalse(Screens.logged("onInterstitialAdShowSucceeded"));
    }
}
