/*
 * Shows a one-time offer screen built from an image and three prices passed in the launching
 * Intent, with a checkbox choosing between two discounted in-app products and a pay-later exit.
 * onCreate connects a BillingClient, and once setup reports OK it fetches SKU details for four
 * product ids and reads already-owned purchases. Owned purchases, whether from that read or from
 * onPurchasesUpdated, go through checkPurchaseObj, which acknowledges them, records ownership
 * flags in PreferenceUtils and moves on to MainActivity. isBillingInitializeSuccess and
 * isProductLoaded gate the buy path, so a tap before products arrive only retries loading.
 */
package info.bridarex.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import info.bridarex.android.utils.NetworkUtils
import info.bridarex.android.utils.PreferenceUtils

import kotlinx.android.synthetic.main.activity_oto.*

class OTOActivity : Activity(), View.OnClickListener, PurchasesUpdatedListener {
    // Assigned in initInAppPurchase, which loadProduct calls again whenever billing is not ready,
    // so this can be replaced by a freshly built client.
    private lateinit var billingClient: BillingClient
    // Written by the setup callback and cleared on disconnect; loadProduct reads it to choose
    // between querying details and reconnecting.
    private var isBillingInitializeSuccess = false
    // Turns true only when all four SkuDetails below have been assigned, so the lateinit fields
    // must not be read while this is false.
    private var isProductLoaded = false

    // These four are assigned together in loadProduct's callback, all or none.
    private lateinit var skuDetailUnlockAllRemoveAdsDiscount: SkuDetails
    private lateinit var skuDetailUnlockAllNotRemovingAdsDiscount: SkuDetails
    private lateinit var skuDetailRemoveAdsRegular: SkuDetails
    private lateinit var skuDetailUnlockEBookRegular: SkuDetails

    // Copied from Intent extras by loadDataFromIntent; by the time loadImageAndPrices runs, each
    // holds a non-empty string.
    private var promotionImage = ""
    private var regularPrice = ""
    private var hideAdsPrice = ""
    private var discountPrice = ""
    // Starts true, so Buy launches the unlock-all product unless the user clears the checkbox.
    private var isChecked = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oto)
        // Listeners and the billing connection are set up before the extras are checked, so the
        // connection has already started even when missing extras close the screen.
        initViews()
        initInAppPurchase(this)
        loadDataFromIntent()
    }

    private fun initViews() {
        ivCheck.setOnClickListener(this)
        btnBuy.setOnClickListener(this)
        ivPayLater.setOnClickListener(this)
    }

    // Only the promotion image key is tested with hasExtra; after that, any of the four extras
    // being null or empty makes it call onBackPressed and return before any field is written. A
    // null intent also goes back.
    private fun loadDataFromIntent() {
        intent?.let {
            if (it.hasExtra("INTENT_EXTRA_PROMOTION_IMAGE")) {
                val promotionImage = it.getStringExtra("INTENT_EXTRA_PROMOTION_IMAGE")
                val regularPrice = it.getStringExtra("INTENT_EXTRA_REGULAR_PRICE")
                val discountPrice = it.getStringExtra("INTENT_EXTRA_DISCOUNT_PRICE")
                val hideAdsPrice = it.getStringExtra("INTENT_EXTRA_HIDE_ADS_PRICE")

                if (promotionImage == null || promotionImage.isEmpty()) {
                    onBackPressed()
                    return
                } else {
                    if (regularPrice == null || regularPrice.isEmpty()) {
                        onBackPressed()
                        return
                    } else if (discountPrice == null || discountPrice.isEmpty()) {
                        onBackPressed()
                        return
                    } else if (hideAdsPrice == null || hideAdsPrice.isEmpty()) {
                        onBackPressed()
                        return
                    }
                    // The null and empty checks above let these locals be assigned to the non-null
                    // String fields.
                    this.promotionImage = promotionImage
                    this.regularPrice = regularPrice
                    this.hideAdsPrice = hideAdsPrice
                    this.discountPrice = discountPrice
                    loadImageAndPrices()
                }
            } else {
                onBackPressed()
            }
        } ?: onBackPressed()
    }

    private fun loadImageAndPrices() {
        Glide.with(this)
            .load(promotionImage)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(ivPromotion)

        // Each price extra is shown as given, with the symbol_dollar resource appended after it
        // rather than before.
        tvRegularPrice.text = "${regularPrice}${getString(R.string.symbol_dollar)}"
        tvDiscountPrice.text = "${discountPrice}${getString(R.string.symbol_dollar)}"
        tvHideAdsPrice.text = "${hideAdsPrice}${getString(R.string.symbol_dollar)}"

    }

    // ivPayLater records the offer as shown and finishes this activity after starting
    // MainActivity, so Back does not return here.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivCheck -> {
                if (isChecked) {
                    isChecked = false
                    ivCheck.setImageResource(R.drawable.ic_unchecked)
                } else {
                    isChecked = true
                    ivCheck.setImageResource(R.drawable.ic_checked)
                }
            }
            R.id.btnBuy -> {
                if (isChecked) {
                    unlockAll()
                } else {
                    unlockEBook()
                }
            }
            R.id.ivPayLater -> {
                PreferenceUtils.setIsOTOShownToPref(this, true)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            else -> {
            }
        }
    }

    // The billing result is not returned here; it arrives later in onPurchasesUpdated. If details
    // are not loaded yet, no flow starts and the tap only triggers loadProduct, so the user must
    // tap again.
    private fun unlockAll() {
        if (isProductLoaded) {
            if (NetworkUtils.isConnectedToInternet(this)) {
                try {
                    val billingFlowParams =
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetailUnlockAllRemoveAdsDiscount)
                            .build()
                    // The BillingResult returned by launchBillingFlow is ignored, and any
                    // exception is only printed.
                    billingClient.launchBillingFlow(this, billingFlowParams)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(
                    this,
                    this@OTOActivity.resources.getString(R.string.msg_no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            loadProduct()
        }
    }

    // Same steps as unlockAll, but launches the discounted SKU that does not remove ads; reached
    // when the checkbox is cleared.
    private fun unlockEBook() {
        if (isProductLoaded) {
            if (NetworkUtils.isConnectedToInternet(this)) {
                try {
                    val billingFlowParams =
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetailUnlockAllNotRemovingAdsDiscount)
                            .build()
                    billingClient.launchBillingFlow(this, billingFlowParams)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(
                    this,
                    this@OTOActivity.resources.getString(R.string.msg_no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            loadProduct()
        }
    }

    private fun initInAppPurchase(context: Context) {
        // setListener(this) routes purchase results to onPurchasesUpdated; the library requires
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(p0: BillingResult) {
                // On OK, loadProduct runs before queryPurchases, but its details query is
                // asynchronous, so queryPurchases may navigate away before isProductLoaded is set.
                isBillingInitializeSuccess = (p0.responseCode == BillingClient.BillingResponseCode.OK)
                if (isBillingInitializeSuccess) {
                    loadProduct()
                    queryPurchases()
                } else {
                    // On failure, the debug message is shown only when present; the flag stays
                    // false, so the next loadProduct call reconnects.
                    val msg = p0.debugMessage
                    if (!msg.isNullOrEmpty()) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                // After a disconnect, the next buy tap goes through loadProduct, which reconnects
                // instead of querying.
                isBillingInitializeSuccess = false
            }
        })
    }

    // Reads owned in-app purchases synchronously. A non-empty list hands control to
    // checkPurchaseObj, which leaves the screen. An empty list or an error response instead
    // reveals the offer content, hides the spinner and writes false to three ownership flags.
    private fun queryPurchases() {
        val queryResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchases = queryResult.purchasesList

            if (!purchases.isNullOrEmpty()) {
                checkPurchaseObj(purchases)
            } else {
                clContent.visibility = View.VISIBLE
                progressBar.visibility = View.GONE

                // Writing false here clears any flag an earlier checkPurchaseObj set true, since
                // the empty query is taken as owning nothing.
                PreferenceUtils.setIsUnlockAllDiscountToPref(this, false)
                PreferenceUtils.setIsRemoveAdsRegularToPref(this, false)
                PreferenceUtils.setIsUnlockEBookRegularToPref(this, false)
            }
        } else {
            clContent.visibility = View.VISIBLE
            progressBar.visibility = View.GONE

            PreferenceUtils.setIsUnlockAllDiscountToPref(this, false)
            PreferenceUtils.setIsRemoveAdsRegularToPref(this, false)
            PreferenceUtils.setIsUnlockEBookRegularToPref(this, false)
        }
    }

    // Requests details for the four ids and commits them only if every id comes back; for example,
    // if three are returned, isProductLoaded stays false and each buy tap re-queries. Exceptions
    // are printed and swallowed.
    private fun loadProduct() {
        try {
            if (isBillingInitializeSuccess) {
                val skuList = arrayListOf(
                    "unlock_ebook_remove_ads_discount",
                    "unlock_ebook_discount",
                    "mb_remove_ads",
                    "unlock_ebook"
                )

                val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()
                billingClient.querySkuDetailsAsync(params) { p0, p1 ->
                    if (p0.responseCode == BillingClient.BillingResponseCode.OK && p1 != null) {
                        val unlockAllRemoveAdsDiscount = p1.firstOrNull { it.sku == "unlock_ebook_remove_ads_discount" }
                        val unlockAllNotRemovingAdsDiscount = p1.firstOrNull { it.sku == "unlock_ebook_discount" }
                        val removeAdsRegular = p1.firstOrNull { it.sku == "mb_remove_ads" }
                        val unlockEBookRegular = p1.firstOrNull { it.sku == "unlock_ebook" }
                        if (unlockAllRemoveAdsDiscount != null &&
                            unlockAllNotRemovingAdsDiscount != null &&
                            removeAdsRegular != null &&
                            unlockEBookRegular != null
                        ) {
                            skuDetailUnlockAllRemoveAdsDiscount = unlockAllRemoveAdsDiscount
                            skuDetailUnlockAllNotRemovingAdsDiscount = unlockAllNotRemovingAdsDiscount
                            skuDetailRemoveAdsRegular = removeAdsRegular
                            skuDetailUnlockEBookRegular = unlockEBookRegular
                            isProductLoaded = true
                        }
                    }
                }
            } else {
                // Builds and connects a new client; its setup callback calls loadProduct again
                // once billing reports OK.
                initInAppPurchase(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ITEM_ALREADY_OWNED with no list is resolved by re-reading owned purchases through
    // queryPurchases. Any other code that comes with a non-empty list goes to checkPurchaseObj,
    // while a null or empty list does nothing.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        try {
            val responseCode = billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases == null) {
                queryPurchases()
                return
            }
            purchases?.let { if (it.isNotEmpty()) checkPurchaseObj(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkPurchaseObj(purchases: List<Purchase>) {
        // Only PURCHASED entries count, so pending ones are neither acknowledged nor flagged, yet
        // the navigation at the end still runs for them.
        val completedPurchases = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        val unlockAllRemoveAds = completedPurchases.firstOrNull { it.sku == "unlock_ebook_remove_ads_discount" }
        val unlockEBookDiscount = completedPurchases.firstOrNull { it.sku == "unlock_ebook_discount" }
        val removeAdsRegular = completedPurchases.firstOrNull { it.sku == "mb_remove_ads" }
        val unlockEBookRegular = completedPurchases.firstOrNull { it.sku == "unlock_ebook" }

        // Each matched product that is not yet acknowledged gets its own asynchronous acknowledge
        // call, and its outcome is only logged. The code below does not wait for these callbacks.
        if (unlockAllRemoveAds != null && !unlockAllRemoveAds.isAcknowledged) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(unlockAllRemoveAds.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { p0 ->
                if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("<><>", "Acknowledge Success")
                } else {
                    Log.e("<><>", "Acknowledge Fail")
                }
            }
        }

        if (unlockEBookDiscount != null && !unlockEBookDiscount.isAcknowledged) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(unlockEBookDiscount.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { p0 ->
                if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("<><>", "Acknowledge Success")
                } else {
                    Log.e("<><>", "Acknowledge Fail")
                }
            }
        }

        if (removeAdsRegular != null && !removeAdsRegular.isAcknowledged) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(removeAdsRegular.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { p0 ->
                if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("<><>", "Acknowledge Success")
                } else {
                    Log.e("<><>", "Acknowledge Fail")
                }
            }
        }

        if (unlockEBookRegular != null && !unlockEBookRegular.isAcknowledged) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(unlockEBookRegular.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { p0 ->
                if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("<><>", "Acknowledge Success")
                } else {
                    Log.e("<><>", "Acknowledge Fail")
                }
            }
        }

        // Flags are only ever set true here; the reset to false happens in queryPurchases when
        // nothing is owned.
        unlockAllRemoveAds?.let { PreferenceUtils.setIsUnlockAllDiscountToPref(this, true) }
        unlockEBookDiscount?.let { PreferenceUtils.setIsUnlockEBookRegularToPref(this, true) }
        removeAdsRegular?.let { PreferenceUtils.setIsRemoveAdsRegularToPref(this, true) }
        unlockEBookRegular?.let { PreferenceUtils.setIsUnlockEBookRegularToPref(this, true) }

        // Runs unconditionally, so any call to this method marks the offer as shown and leaves for
        // MainActivity, even when no completed purchase matched the four ids.
        PreferenceUtils.setIsOTOShownToPref(this, true)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
