/*
 * Runs the main screen's money side: a bottom banner, IronSource interstitials shown after a set
 * number of answers, and Google Play in-app products that unlock an ebook or remove ads. onCreate
 * builds the views and opens the billing connection. Once setup reports OK, loadProduct fetches
 * the product details and queryPurchases checks owned items. Both queryPurchases and
 * onPurchasesUpdated hand purchases to checkPurchaseObj, which acknowledges them and stores
 * ownership flags in preferences. initViews, answerShown and unlockEBook read those stored flags,
 * so ad and unlock choices follow the last saved purchase state, not a live query.
 */
package info.bridarex.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener

import info.bridarex.android.utils.NetworkUtils
import info.bridarex.android.utils.PreferenceUtils
import info.bridarex.android.utils.Preferences

/**
 * Acts as its own interstitial listener and purchase listener, so ad events and purchase results
 * both arrive as callbacks on this activity.
 */
class MainActivity : BaseActivity(), InterstitialListener, PurchasesUpdatedListener {
    private var bottomAdsView: BottomAdsView? = null
    /**
     * Counts answers since the last interstitial and is copied into ADS_CURRENT_COUNTER, so the
     * count survives leaving the screen.
     */
    internal var answerCounter = 0

    // in app purchase
    private lateinit var billingClient: BillingClient
    /**
     * True only after the latest setup finished with OK and no disconnect came since; loadProduct
     * checks it to choose between querying products and reconnecting.
     */
    private var isBillingInitializeSuccess = false
    /**
     * Set only when all four product details were found, so it guards reads of the lateinit fields
     * below, which throw if read before they are assigned.
     */
    private var isProductLoaded = false
    /**
     * Assigned together in one step inside loadProduct's callback, never one at a time.
     */
    private lateinit var skuDetailUnlockAllRemoveAdsDiscount : SkuDetails
    private lateinit var skuDetailUnlockAllNotRemovingAdsDiscount: SkuDetails
    private lateinit var skuDetailRemoveAdsRegular : SkuDetails
    private lateinit var skuDetailUnlockEBookRegular: SkuDetails

    /**
     * The getter calls findViewById on every read instead of caching, so it only works once the
     * activity's layout is in place.
     */
    private val rlMain: RelativeLayout
        get() = findViewById(R.id.rlMain)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views come first because queryPurchases may later call bottomAdsView, which initViews
        // creates.
        initViews()
        // init billing
        initInAppPurchase(this)
    }

    override fun onFirstInit() {
        // nothing to do
    }

    private fun initViews() {
        bottomAdsView = BottomAdsView(this,rlMain)

        // The safe call skips the click handler when this image is not in the layout.
        rlMain.findViewById<AppCompatImageView>(R.id.ivRemoveAdsAnim)?.setOnClickListener { removeAds() }

        // here we will check if the
        // unlock all product (discounted, removed ads) is bought or not
        if (!PreferenceUtils.getIsUnlockAllFromPref(this)) {
            // Interstitials are set up and preloaded only when neither the unlock-all flag nor the
            // regular remove-ads flag is stored.
            if (!PreferenceUtils.getIsRemoveAdsRegularFromPref(this)) {
                // here we check if the "removeAdsRegular" is purchased or not
                // if not purchased, then we should initialise the IronSource Interstitial Ads
                // also have to load the interstitial
                IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL)
                // Registers this activity for ad events; the callbacks below only log.
                IronSource.setInterstitialListener(this)
                IronSource.loadInterstitial()
            }
        }

    }

    /**
     * Seeds the ads threshold: a stored value of 0, which is also the read default, is replaced by
     * 3, so an interstitial comes at most every third answer unless the value is changed
     * elsewhere.
     */
    override fun onResume() {
        super.onResume()
        // get ads counter
        if(Preferences.getInteger(MyApplication.instance,
                Preferences.ADS_COUNTER,0) == 0 ){
            //by default add counter to 3
            Preferences.putInteger(MyApplication.instance,
                Preferences.ADS_COUNTER,3)

            // Reads the value back only to log it; the result is not used.
            Preferences.getInteger(MyApplication.instance,
                Preferences.ADS_COUNTER,0).also { Log.e("<><>", it.toString()) };
            MyApplication.setFirebaseAnalyticsProperty(3)
        }

        // IronSource gets the resume and pause events whether or not ads were set up in initViews.
        IronSource.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun answerShown() {
        super.answerShown()

        // here we should check for the product bought or not
        // if bought(removed ads), don't load the ad in the backside
        answerCounter = Preferences.getInteger(MyApplication.instance,
        Preferences.ADS_CURRENT_COUNTER,0) + 1

        // The read default here is 3, but onResume has normally stored a real value already.
        if (answerCounter >= Preferences.getInteger(MyApplication.instance,
            Preferences.ADS_COUNTER,3)) {

            if(PreferenceUtils.getIsUnlockAllFromPref(this@MainActivity) ||
                PreferenceUtils.getIsRemoveAdsRegularFromPref(this@MainActivity) ) {
                // don't load the ads at the backside
                return
            }
            // Posting from the UI thread makes the Handler use the main looper, so the SDK calls
            // run on the main thread.
            runOnUiThread {
                Handler().postDelayed(Runnable {
                    IronSource.showInterstitial()
                    // Loads the next ad right after showing one, so one is ready when the count
                    // next reaches the threshold.
                    IronSource.loadInterstitial()
                    answerCounter = 0
                    Preferences.putInteger(MyApplication.instance,
                        Preferences.ADS_CURRENT_COUNTER,answerCounter)
                }, 2000)
            }
        }
        // Runs before the delayed reset, so the count saved here holds until the runnable saves 0.
        Preferences.putInteger(MyApplication.instance,
            Preferences.ADS_CURRENT_COUNTER,answerCounter)
    }

    override fun onInterstitialAdReady() {
        Log.e("<><>","onInterstitialAdReady")
    }

    override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
        Log.e("<><>","onInterstitialAdLoadFailed: ${error?.errorCode}")
    }

    override fun onInterstitialAdOpened() {
        Log.e("<><>","onInterstitialAdOpened")
    }

    override fun onInterstitialAdClosed() {
        Log.e("<><>","onInterstitialAdClosed")
    }

    override fun onInterstitialAdShowSucceeded() {
        Log.e("<><>","onInterstitialAdShowSucceeded")
    }

    override fun onInterstitialAdShowFailed(error: IronSourceError?) {
        Log.e("<><>","onInterstitialAdShowFailed: ${error?.errorCode}")
    }

    override fun onInterstitialAdClicked() {
        Log.e("<><>","onInterstitialAdClicked")
    }

    /**
     * Opens the PDF viewer only when an ebook flag is stored; otherwise it starts a purchase. When
     * the products are not loaded yet, the tap only reloads them, and the user has to tap again
     * after loading ends.
     */
    override fun unlockEBook() {
        // if the ebook is already purchased,
        // do not show billing flow and simply open the ebook.
        if(!PreferenceUtils.getIsUnlockAllFromPref(this) &&
            !PreferenceUtils.getIsUnlockEBookRegularFromPref(this)) {
            if (isProductLoaded) {
                // if product is loaded, then show billing flow

                // check n/w connection for billing client
                if (NetworkUtils.isConnectedToInternet(this)) {
                    // The purchase result does not come back here; Play delivers it to
                    // onPurchasesUpdated.
                    try {
                        val billingFlowParam = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailUnlockEBookRegular).build()
                        billingClient.launchBillingFlow(this, billingFlowParam)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // Without a connection only a toast is shown and no purchase starts.
                    Toast.makeText(this, resources.getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show()
                }
            } else {
                // if failed then load In App Products again
                loadProduct()
            }
        } else {
            // if already has ebook to regular product

        val b = Intent(this, PDFViewerActivity::class.java)
        // Both the discounted and the regular ebook purchase set the regular ebook flag, so either
        // one reaches this branch.
        startActivity(b)
        }
    }

    /**
     * Sells the regular remove-ads product and follows the same loaded, online and launch steps as
     * unlockEBook.
     */
    override fun removeAds() {
        if (isProductLoaded) {
            // if product is loaded, then show billing flow

            // check n/w connection for billing client
            if (NetworkUtils.isConnectedToInternet(this)) {
                try {
                    val billingFlowParam = BillingFlowParams.newBuilder().setSkuDetails(skuDetailRemoveAdsRegular).build()
                    // Any exception from building or launching the flow is printed and ignored, so
                    // the tap does nothing visible.
                    billingClient.launchBillingFlow(this, billingFlowParam)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                Toast.makeText(this, resources.getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show()
            }
        } else {
            // if failed then load In App Products again
            loadProduct()
        }
    }


    // ************* in app purchase ************* //

    private fun initInAppPurchase(context: Context) {
        try {
            // Pending purchases must be enabled before build(); setListener(this) sends purchase
            // results to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
            // connect billing client
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Only an OK response counts as a working connection; any other code leaves
                    // both loads skipped.
                    isBillingInitializeSuccess = billingResult.responseCode == BillingClient.BillingResponseCode.OK

                    if (isBillingInitializeSuccess) {
                        // if success, load the billing products and query the purchases
                        loadProduct()
                        // Runs right after loadProduct starts its async query, so stored flags may
                        // change before product details arrive.
                        queryPurchases()
                    } else {
                        val billingDebugMessage = billingResult.debugMessage

                        if (!billingDebugMessage.isNullOrEmpty()) {
                            // Shows the library's debug text only when there is some; a failed
                            // setup with empty text fails without a message.
                            Toast.makeText(context, billingDebugMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                }
                override fun onBillingServiceDisconnected() {
                    // After a disconnect, the next loadProduct call opens a new connection instead
                    // of querying.
                    isBillingInitializeSuccess = false
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks what the user already owns and writes it to the stored flags.
     */
    private fun queryPurchases() {
        val purchases: Purchase.PurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchases.responseCode == BillingClient.BillingResponseCode.OK) {
            // A non-empty list only ever sets flags to true in checkPurchaseObj; none are cleared
            // for items missing from it.
            if (!purchases.purchasesList.isNullOrEmpty()) {
                checkPurchaseObj(purchases.purchasesList!!)
            } else {
                // nothing purchased
                bottomAdsView?.showAds()
                // With nothing owned, all three flags are cleared and the banner is shown, so
                // stored state matches the empty result.
                PreferenceUtils.setIsUnlockAllDiscountToPref(this, false)
                PreferenceUtils.setIsRemoveAdsRegularToPref(this, false)
                PreferenceUtils.setIsUnlockEBookRegularToPref(this, false)
            }
        } else {
            // A failed query also clears every flag and shows ads, the same as owning nothing.
            bottomAdsView?.showAds()
            PreferenceUtils.setIsUnlockAllDiscountToPref(this, false)
            PreferenceUtils.setIsRemoveAdsRegularToPref(this, false)
            PreferenceUtils.setIsUnlockEBookRegularToPref(this, false)
        }
    }

    /**
     * Asks Play for the four product details. When billing is not connected it starts a new
     * connection instead, and the setup callback then runs this method again.
     */
    private fun loadProduct() {
        try {
            if (isBillingInitializeSuccess) {
                val skuList: ArrayList<String> = ArrayList()
                skuList.add("unlock_ebook_remove_ads_discount")
                skuList.add("unlock_ebook_discount")
                skuList.add("mb_remove_ads")
                skuList.add("unlock_ebook")


                // All four IDs are one-time in-app products, queried in a single request.
                val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()

                billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                        // Each product is matched by ID rather than by list position, since the
                        // result order is not fixed.
                        if (skuDetailsList != null) {
                            // depending on our product IDs added to the play store, here
                            // we've to manually select the products and implement it
                            val skuUnlockAllDiscountRemovingAds = skuDetailsList.firstOrNull { it.sku == "unlock_ebook_remove_ads_discount" }
                            val skuUnlockAllDiscountNotRemovingAds = skuDetailsList.firstOrNull { it.sku == "unlock_ebook_discount" }
                            val skuRemoveAdsRegular = skuDetailsList.firstOrNull { it.sku == "mb_remove_ads" }
                            val skuUnlockEBook = skuDetailsList.firstOrNull { it.sku == "unlock_ebook" }
                            // All four must be present; if any is missing, no field is set,
                            // isProductLoaded stays false, and each purchase tap calls this method
                            // again.
                            if (skuUnlockAllDiscountRemovingAds != null && skuUnlockAllDiscountNotRemovingAds != null &&
                                skuRemoveAdsRegular != null && skuUnlockEBook != null) {
                                skuDetailUnlockAllRemoveAdsDiscount = skuUnlockAllDiscountRemovingAds
                                skuDetailUnlockAllNotRemovingAdsDiscount = skuUnlockAllDiscountNotRemovingAds
                                skuDetailRemoveAdsRegular = skuRemoveAdsRegular
                                skuDetailUnlockEBookRegular = skuUnlockEBook

                                isProductLoaded = true
                            }
                        }
                    }
                }
            } else {
                // initialise the in app purchace
                initInAppPurchase(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * ITEM_ALREADY_OWNED with no list means the user tried to buy something they own, so purchases
     * are queried again to restore the flags. Any other result with a null or empty list, such as
     * a cancel, changes nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        try {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases == null) {
                queryPurchases()
            } else {
                if (!purchases.isNullOrEmpty()) {
                    checkPurchaseObj(purchases)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkPurchaseObj(purchases: MutableList<Purchase>) {
        // Only completed purchases count; pending ones are skipped here and come back through
        // onPurchasesUpdated when their state changes.
        val completedPurchases = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        val purchaseUnlockEBookDiscountRemoveAds = completedPurchases.firstOrNull { it.sku == "unlock_ebook_remove_ads_discount" }
        val purchaseUnlockbookDiscount = completedPurchases.firstOrNull { it.sku == "unlock_ebook_discount" }
        val purchaseRemoveAdsRegular = completedPurchases.firstOrNull { it.sku == "mb_remove_ads" }
        val purchaseUnlockEBookRegular = completedPurchases.firstOrNull { it.sku == "unlock_ebook" }
        // purchase acknowledge

        if (purchaseUnlockEBookDiscountRemoveAds != null && !purchaseUnlockEBookDiscountRemoveAds.isAcknowledged) {
            // Play refunds purchases that are not acknowledged within three days, so each owned,
            // unacknowledged product is acknowledged here. The result is only logged, and a failed
            // one is tried again the next time this method sees the purchase.
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseUnlockEBookDiscountRemoveAds.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                val billingResponseCode = billingResult.responseCode
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("<><>","Acknowledge Success")
                } else {
                    Log.e("<><>","Acknowledge Fail")
                }
            }
        }

        // Same acknowledgement for the discounted ebook product.
        if (purchaseUnlockbookDiscount != null && !purchaseUnlockbookDiscount.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseUnlockbookDiscount.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                val billingResponseCode = billingResult.responseCode
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("<><>","Acknowledge Success")
                } else {
                    Log.e("<><>","Acknowledge Fail")
                }
            }
        }

        // Same acknowledgement for the regular remove-ads product.
        if (purchaseRemoveAdsRegular != null && !purchaseRemoveAdsRegular.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseRemoveAdsRegular.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                val billingResponseCode = billingResult.responseCode
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("<><>","Acknowledge Success")
                } else {
                    Log.e("<><>","Acknowledge Fail")
                }
            }
        }

        // Same acknowledgement for the regular ebook product.
        if (purchaseUnlockEBookRegular != null && !purchaseUnlockEBookRegular.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseUnlockEBookRegular.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                val billingResponseCode = billingResult.responseCode
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("<><>","Acknowledge Success")
                } else {
                    Log.e("<><>","Acknowledge Fail")
                }
            }
        }
        // verify for purchase
        if (purchaseUnlockEBookDiscountRemoveAds != null) {
            // Flags are set whether or not acknowledgement has finished, since it runs async and
            // its result is not waited for.
            PreferenceUtils.setIsUnlockAllDiscountToPref(this, true)

            rlMain.findViewById<AppCompatImageView>(info.bridarex.android.free.R.id.ivLock)?.
            setVisibility(View.INVISIBLE)

            // here once the user unlocks all discounted manner (both removing ads and purchasing ebook
            // hide the banner)
            bottomAdsView?.hideAds()
        }

        // The discounted ebook sets the same flag as the regular one, so unlockEBook treats both
        // the same; this branch leaves the banner alone.
        if (purchaseUnlockbookDiscount != null) {
            PreferenceUtils.setIsUnlockEBookRegularToPref(this, true)
            rlMain.findViewById<AppCompatImageView>(info.bridarex.android.free.R.id.ivLock)?.
            setVisibility(View.INVISIBLE)
        }

        // Only the banner is hidden here; interstitials stop from the next answer on, once
        // answerShown reads this flag.
        if (purchaseRemoveAdsRegular != null) {
            PreferenceUtils.setIsRemoveAdsRegularToPref(this, true)
            // here once the user removed the ads manner ( only removing , no purchase of ebook)
            // hide the banner
            bottomAdsView?.hideAds()

        }

        // Hides the lock icon, the same as the discounted ebook branch above.
        if (purchaseUnlockEBookRegular != null) {
            PreferenceUtils.setIsUnlockEBookRegularToPref(this, true)
            rlMain.findViewById<AppCompatImageView>(info.bridarex.android.free.R.id.ivLock)?.
            setVisibility(View.INVISIBLE)
        }
    }
}
